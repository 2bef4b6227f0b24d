package com.obtarel.whalebird.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtarel.whalebird.AppConstants;
import com.obtarel.whalebird.activity.ServerForTests;
import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.base.models.response.AddressResponse;
import com.obtarel.whalebird.base.models.response.CreateInvoiceApplyResponse;
import com.obtarel.whalebird.base.models.response.CustomerResponse;
import com.obtarel.whalebird.base.models.response.InvoiceApplyNextStepResponse;
import com.obtarel.whalebird.base.models.response.LoginResponse;
import com.obtarel.whalebird.base.models.response.MonthInvoiceResponse;
import com.obtarel.whalebird.base.models.response.NoticeResponse;
import com.obtarel.whalebird.base.models.response.PackageDetailResponse;
import com.obtarel.whalebird.base.models.response.PackageResponse;
import com.obtarel.whalebird.base.models.response.PayResponse;
import com.obtarel.whalebird.base.models.response.RealNameInfoResponse;
import com.obtarel.whalebird.base.models.response.ShippingMethodResponse;
import com.obtarel.whalebird.base.models.response.readMessageResponse;
import com.obtarel.whalebird.bean.Address;
import com.obtarel.whalebird.bean.ChatRecord;
import com.obtarel.whalebird.bean.Invoice;
import com.obtarel.whalebird.bean.InvoiceApply;
import com.obtarel.whalebird.bean.PayOrder;
import com.obtarel.whalebird.bean.ShippingMethod;
import com.obtarel.whalebird.bean.ShippingMethodPrice;
import com.obtarel.whalebird.bean.UploadPicture;
import com.obtarel.whalebird.bean.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Each group of server calls, through UserAction against the running stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserActionTest {

    @Rule
    public final ServerForTests server = new ServerForTests();
    private UserAction action;
    private PrintStream originalOut;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        originalOut = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                log.write(b);
                originalOut.write(b);
            }
        }, true));
        action = new UserAction(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.setOut(originalOut);
    }

    /** The code the server wrote to its log for this phone. */
    private String smsCode(String phone) {
        return ServerForTests.code(log, phone);
    }

    private LoginResponse login(String phone) {
        assertEquals("success", action.validCode(phone, "1").getProcessStatus());
        LoginResponse login = action.validLogin(phone, smsCode(phone));
        assertEquals("success", login.getProcessStatus());
        return login;
    }

    private ShippingMethod parcel(String weight, String attribute) {
        ShippingMethod parcel = new ShippingMethod();
        parcel.setWeight(weight);
        parcel.setLength("30");
        parcel.setWidth("20");
        parcel.setHeight("10");
        parcel.setInsuranceFlag("1");
        parcel.setDeclarationTotalPrice("200.00");
        parcel.setAttributeList(attribute == null ? new ArrayList<String>() : Collections.singletonList(attribute));
        return parcel;
    }

    private Address address(String type, String name, String cityId) {
        Address a = new Address();
        a.setAddressType(type);
        a.setName(name);
        a.setPhone("13900000000");
        a.setState("广东省");
        a.setCity("深圳市");
        a.setCityId(cityId);
        a.setAddress1("深南大道1号");
        return a;
    }

    /** Sends a parcel by EMS from the user's first sender address to the first recipient address. */
    private String addPackage(LoginResponse u) {
        ShippingMethod parcel = parcel("1.2", null);
        parcel.setShippingMethodId("1");
        parcel.setLanshouType("1");
        parcel.setSenderAddressId(action.getAddress(u.getUserId(), u.getUserCode(), "1").getAddressList().get(0).getUserAddressId());
        parcel.setRecipientAddressId(action.getAddress(u.getUserId(), u.getUserCode(), "0").getAddressList().get(0).getUserAddressId());
        PackageResponse added = action.addPackage(u.getUserId(), u.getUserCode(), parcel);
        assertEquals("success", added.getProcessStatus());
        return added.getPackageId();
    }

    private PayResponse payByBalance(LoginResponse u, String tradeNo, int tradeType, String password) {
        PayOrder order = new PayOrder();
        order.setOutTradeNo(tradeNo);
        order.setPayType(2);
        order.setTradeType(tradeType);
        order.setPayPassword(password);
        return action.getOrder(u.getUserId(), u.getUserCode(), order);
    }

    @Test
    public void loginChecksTheSmsCodeAndOldLoginsTimeOut() {
        assertEquals("手机号码格式不正确", action.validCode("12345", "1").getErrorMsg());
        action.validCode("13800000001", "1");
        LoginResponse wrong = action.validLogin("13800000001", "000000".equals(smsCode("13800000001")) ? "111111" : "000000");
        assertEquals("验证码错误", wrong.getErrorMsg());

        LoginResponse first = login("13800000001");
        assertEquals("10001", first.getUserId());
        assertEquals("500.00", action.getUserInfo(first.getUserId(), first.getUserCode(), first.getLoginSuccessToken()).getCurrentAmount());
        LoginResponse second = login("13800000001");
        BaseResponse stale = action.getUserInfo(first.getUserId(), first.getUserCode(), first.getLoginSuccessToken());
        assertEquals(AppConstants.channelId, stale.getProcessStatus());
        assertEquals("13800000001", action.getUserInfo(second.getUserId(), second.getUserCode(), second.getLoginSuccessToken()).getMobile());

        LoginResponse newUser = login("13700000009");
        assertEquals("137****0009", newUser.getUserName());
        action.validLogout(second.getUserId(), second.getUserCode(), "");
        assertEquals(AppConstants.channelId, action.getUserAmountBalance(second.getUserId(), second.getUserCode()).getProcessStatus());
    }

    @Test
    public void packagesAreListedByStageAndActedOn() {
        LoginResponse u = login("13800000001");
        String id = addPackage(u);
        PackageResponse list = action.getPackage(u.getUserId(), u.getUserCode(), 0);
        assertEquals(id, list.getWaitingList().get(0).getPackageId());
        assertEquals("0", list.getWaitingList().get(0).getShowStatus());
        assertEquals(id, action.getHomePagePackages(u.getUserId(), u.getUserCode()).getLanshouList().get(0).getPackageId());

        PackageDetailResponse detail = action.getPackageDetail(u.getUserId(), u.getUserCode(), id);
        assertEquals("0", detail.getPackageDetail().getPackageStatus());
        assertEquals("Li Si", detail.getPackageDetail().getRecipientName());
        assertEquals("182.00", detail.getPackageDetail().getTotalPayAmount());
        String express = action.getExpressList(u.getUserId(), u.getUserCode()).getExpressList().get(0);
        detail = action.trackingNumberEnter(u.getUserId(), u.getUserCode(), id, express, "SF123");
        assertEquals("SF123", detail.getPackageDetail().getLanshouTrackingNumber());
        assertEquals(2, detail.getTrackList().size());

        action.returnPackage(u.getUserId(), u.getUserCode(), id);
        list = action.getPackage(u.getUserId(), u.getUserCode(), 5);
        assertEquals(id, list.getReturnList().get(0).getPackageId());
        assertTrue(list.getWaitingList().isEmpty());
        assertEquals("包裹不存在", action.getPackageDetail(u.getUserId(), u.getUserCode(), "999").getErrorMsg());
    }

    @Test
    public void pricesComeFromWeightSizeAndRates() {
        LoginResponse u = login("13800000001");
        ShippingMethodResponse prices = action.getShippingMethodPriceList(u.getUserId(), u.getUserCode(), parcel("1.2", null));
        ShippingMethodPrice ems = prices.getShippingMethodPriceList().get(0);
        assertEquals("180.00", ems.getPredictionFreight());
        assertEquals("2.00", ems.getPremiumsCost());
        assertEquals("270.00", prices.getShippingMethodPriceList().get(1).getPredictionFreight());
        assertEquals("75.00", prices.getShippingMethodPriceList().get(2).getPredictionFreight());

        ShippingMethod bulky = parcel("1", "2");
        bulky.setLength("50");
        bulky.setWidth("40");
        bulky.setHeight("30");
        prices = action.getShippingMethodPriceList(u.getUserId(), u.getUserCode(), bulky);
        assertEquals("690.00", prices.getShippingMethodPriceList().get(0).getPredictionFreight());
        assertEquals("0", prices.getShippingMethodPriceList().get(1).getStatus());
        assertEquals("0", prices.getShippingMethodPriceList().get(2).getStatus());

        assertEquals(3, action.getShippingMethodList("", "").getShippingmethodList().size());
        assertEquals(5, action.getProductCategories("", "").getProductCategoryList().size());
        assertEquals("带电", action.getProductAttributes("", "").getProductAttributeList().get(0).getProductAttributeName());
        assertEquals("518103", action.getWharebirdInfo("", "").getWhalebirdPostCode());
        assertEquals(AppConstants.channelId, action.getShippingMethodPriceList("1", "stale", parcel("1", null)).getProcessStatus());
    }

    @Test
    public void balancePaymentChecksPasswordAndBalance() {
        LoginResponse u = login("13800000001");
        String code = action.getPackageDetail(u.getUserId(), u.getUserCode(), addPackage(u)).getPackageDetail().getPackageCode();
        assertEquals("请先设置支付密码", payByBalance(u, code, 1, "123456").getErrorMsg());
        assertEquals("两次输入的密码不一致", action.modifyPayPassword(u.getUserId(), u.getUserCode(), "123456", "654321").getErrorMsg());
        assertEquals("success", action.modifyPayPassword(u.getUserId(), u.getUserCode(), "123456", "123456").getProcessStatus());
        assertEquals("支付密码错误", payByBalance(u, code, 1, "000000").getErrorMsg());

        PayOrder alipay = new PayOrder();
        alipay.setOutTradeNo(code);
        alipay.setTotalFee(182);
        alipay.setTradeType(1);
        assertTrue(action.getOrder(u.getUserId(), u.getUserCode(), alipay).getResponseData().getOrderStr().contains(code));
        assertEquals("500.00", action.getUserAmountBalance(u.getUserId(), u.getUserCode()).getCurrentAmount());

        assertEquals("success", payByBalance(u, code, 1, "123456").getProcessStatus());
        assertEquals("318.00", action.getUserAmountBalance(u.getUserId(), u.getUserCode()).getCurrentAmount());
        assertEquals("订单已支付", payByBalance(u, code, 1, "123456").getErrorMsg());
        PackageDetailResponse paid = action.getPackageDetail(u.getUserId(), u.getUserCode(), action.getPackage(u.getUserId(),
                u.getUserCode(), 0).getWaitingList().get(0).getPackageId());
        assertEquals("20", paid.getPackageDetail().getPackageStatus());
        assertEquals("182.00", paid.getPackageDetail().getActualTotalPayAmount());

        LoginResponse poor = login("13800000002");
        action.saveAddress(poor.getUserId(), poor.getUserCode(), address("1", "王五", "3101"));
        action.saveAddress(poor.getUserId(), poor.getUserCode(), address("0", "Tom", ""));
        String poorCode = action.getPackageDetail(poor.getUserId(), poor.getUserCode(), addPackage(poor)).getPackageDetail().getPackageCode();
        action.modifyPayPassword(poor.getUserId(), poor.getUserCode(), "111111", "111111");
        assertEquals("余额不足，请充值，或选择其他支付方式", payByBalance(poor, poorCode, 1, "111111").getErrorMsg());
        assertEquals("5.00", action.getUserAmountBalance(poor.getUserId(), poor.getUserCode()).getCurrentAmount());
    }

    @Test
    public void addressesAndRegions() {
        LoginResponse u = login("13800000001");
        AddressResponse saved = action.saveAddress(u.getUserId(), u.getUserCode(), address("2", "赵六", "4403"));
        String pickupId = saved.getAddressList().get(0).getLanshouAddressId();
        AddressResponse rule = action.checkLanshouAddressRule(u.getUserId(), u.getUserCode(), pickupId);
        assertEquals("0", rule.getResultCode());
        assertEquals("10.00", rule.getLanshouCost());
        String farId = action.saveAddress(u.getUserId(), u.getUserCode(), address("2", "钱七", "3301")).getAddressList().get(0).getLanshouAddressId();
        assertEquals("1", action.checkLanshouAddressRule(u.getUserId(), u.getUserCode(), farId).getResultCode());
        assertEquals(2, action.getLanshouAddress(u.getUserId(), u.getUserCode()).getAddressList().size());
        action.deleteLanshouAddress(u.getUserId(), u.getUserCode(), farId);
        assertEquals(1, action.getLanshouAddress(u.getUserId(), u.getUserCode()).getAddressList().size());

        Address sender = action.getAddress(u.getUserId(), u.getUserCode(), "1").getAddressList().get(0);
        assertEquals("广东省", sender.getStateName());
        sender.setCityStreetName("南头街道");
        action.saveAddress(u.getUserId(), u.getUserCode(), sender);
        assertEquals("南头街道", action.getAddress(u.getUserId(), u.getUserCode(), "1").getAddressList().get(0).getCityStreetName());
        action.deleteAddress(u.getUserId(), u.getUserCode(), sender.getUserAddressId());
        assertTrue(action.getAddress(u.getUserId(), u.getUserCode(), "1").getAddressList().isEmpty());

        assertEquals("US", action.getCountrys(u.getUserId(), u.getUserCode()).get(0).getCountryCode());
        assertEquals(4, action.getStates(u.getUserId(), u.getUserCode()).size());
        assertEquals("深圳市", action.getCitys(u.getUserId(), u.getUserCode(), "44").get(1).getCountryCnName());
        assertEquals("440305", action.getCityPropers(u.getUserId(), u.getUserCode(), "4403").get(1).getCityProperId());
        assertEquals(2, action.getCityStreets(u.getUserId(), u.getUserCode(), "440305").size());
        assertNull(action.getStates(u.getUserId(), "stale"));
    }

    @Test
    public void noticesAreListedMarkedAndDeleted() {
        LoginResponse u = login("13800000001");
        addPackage(u);
        addPackage(u);
        NoticeResponse notices = action.getNoticeList(u.getUserId(), u.getUserCode(), "2");
        assertEquals(2, notices.getUnReadTotal());
        assertTrue(action.getNoticeList(u.getUserId(), u.getUserCode(), "1").getNoticeList().isEmpty());
        action.singleMarkNotice(u.getUserId(), u.getUserCode(), notices.getNoticeList().get(0).getNoticeId());
        assertEquals(1, action.getNoticeList(u.getUserId(), u.getUserCode(), "0").getUnReadTotal());
        action.deleteNotices(u.getUserId(), u.getUserCode(), Arrays.asList(notices.getNoticeList().get(1).getNoticeId()));
        notices = action.getNoticeList(u.getUserId(), u.getUserCode(), "0");
        assertEquals(1, notices.getNoticeList().size());
        assertEquals("1", notices.getNoticeList().get(0).getReadState());
    }

    @Test
    public void chatMessagesGoBothWays() {
        LoginResponse u = login("13800000001");
        CustomerResponse staff = action.contactCustomer(u.getUserId(), u.getUserCode());
        String session = staff.getCustomerId();
        assertEquals("success", action.sendMessage(u.getUserId(), u.getUserCode(), session, "2", "包裹何时到？").getProcessStatus());
        assertEquals("1", action.getCustomerList(u.getUserId(), u.getUserCode()).getCustomerList().get(0).getNotReadNumber());

        readMessageResponse read = action.readMessage(u.getUserId(), u.getUserCode(), session, 0, 0);
        ChatRecord reply = read.getChatRecordList().get(0);
        assertEquals("0", reply.getMessageType());
        assertTrue(reply.getReadMessageContent().get(0).getChatContent().contains("包裹何时到？"));
        assertEquals("1", read.getChatRecordList().get(1).getMessageType());
        assertEquals("0", action.getCustomerList(u.getUserId(), u.getUserCode()).getCustomerList().get(0).getNotReadNumber());

        int last = Integer.parseInt(reply.getChatRecordId());
        assertTrue(action.readMessage(u.getUserId(), u.getUserCode(), session, 1, last).getChatRecordList().isEmpty());
        action.sendMessage(u.getUserId(), u.getUserCode(), session, "1", "aW1hZ2U=");
        read = action.readMessage(u.getUserId(), u.getUserCode(), session, 1, last);
        assertEquals(1, read.getChatRecordList().size());
        assertTrue(read.getChatRecordList().get(0).getReadMessageContent().get(0).getChatContent().contains("图片"));
        assertEquals("客服不存在", action.sendMessage(u.getUserId(), u.getUserCode(), "1", "2", "hi").getErrorMsg());

        action.delCustomerChats(u.getUserId(), u.getUserCode(), Collections.singletonList(session));
        assertTrue(action.getCustomerList(u.getUserId(), u.getUserCode()).getCustomerList().isEmpty());
    }

    @Test
    public void invoicesCoverPaidParcelsAndTheirFreightIsPaid() {
        LoginResponse u = login("13800000001");
        action.modifyPayPassword(u.getUserId(), u.getUserCode(), "123456", "123456");
        String id = addPackage(u);
        String code = action.getPackageDetail(u.getUserId(), u.getUserCode(), id).getPackageDetail().getPackageCode();
        payByBalance(u, code, 1, "123456");

        MonthInvoiceResponse months = action.getInvoicesApplyByMonth(u.getUserId(), u.getUserCode(), "1");
        assertEquals("182.00", months.getMonthInvoiceList().get(0).getInvoiceAmount());
        assertEquals(id, months.getParcelInvoiceList().get(0).getPackageId());
        Invoice invoice = new Invoice();
        invoice.setApplyType("1");
        invoice.setMonths(Collections.singletonList(months.getMonthInvoiceList().get(0).getInvoiceMonth()));
        InvoiceApplyNextStepResponse next = action.invoiceApplyNextStep(u.getUserId(), u.getUserCode(), invoice);
        assertEquals(Integer.valueOf(id), next.getPackageIds().get(0));
        assertEquals("12.00", next.getInvoiceFreight());

        InvoiceApply apply = new InvoiceApply();
        apply.setInvoiceType("2");
        apply.setCompanyName("某某公司");
        apply.setRecipientAddress("深圳市南山区");
        apply.setPackageIds(next.getPackageIds());
        CreateInvoiceApplyResponse created = action.createInvoiceApply(u.getUserId(), u.getUserCode(), apply);
        assertEquals("182.00", created.getInvoice().getInvoiceAmount());
        assertEquals("请选择消费记录", action.createInvoiceApply(u.getUserId(), u.getUserCode(), apply).getErrorMsg());
        assertTrue(action.getInvoicesApplyByMonth(u.getUserId(), u.getUserCode(), "2").getParcelInvoiceList().isEmpty());

        String invoiceId = action.getInvoices(u.getUserId(), u.getUserCode()).getInvoiceList().get(0).getInvoiceId();
        assertEquals("0", action.getInvoiceDetail(u.getUserId(), u.getUserCode(), invoiceId).getInvoice().getInvoiceFreightFlag());
        assertEquals("success", payByBalance(u, created.getInvoice().getInvoiceApplyCode(), 3, "123456").getProcessStatus());
        assertEquals("1", action.getInvoiceDetail(u.getUserId(), u.getUserCode(), invoiceId).getInvoice().getInvoiceFreightFlag());
        assertEquals("306.00", action.getUserAmountBalance(u.getUserId(), u.getUserCode()).getCurrentAmount());
    }

    @Test
    public void accountSettingsAreStoredPerUser() {
        LoginResponse u = login("13800000001");
        action.modifyPayPassword(u.getUserId(), u.getUserCode(), "123456", "123456");
        payByBalance(u, action.getPackageDetail(u.getUserId(), u.getUserCode(), addPackage(u)).getPackageDetail().getPackageCode(), 1, "123456");
        assertEquals("318.00", action.getUserAccountList(u.getUserId(), u.getUserCode(), "1", "50").getDetailList().get(0).getCurrentAmount());

        action.setupWeightBalance(u.getUserId(), u.getUserCode(), 1, 50, 0.3);
        assertEquals("50.00", action.getWeightBalance(u.getUserId(), u.getUserCode()).getWeightMaxAmount());
        assertEquals("1", action.getPushSetting(u.getUserId(), u.getUserCode()).getSmsNotifyFlag());
        action.savePushSetting(u.getUserId(), u.getUserCode(), "1", "0", "1", "0");
        assertEquals("0", action.getPushSetting(u.getUserId(), u.getUserCode()).getLogisticsNotifyFlag());

        UploadPicture pictures = new UploadPicture();
        pictures.setBase64IdCardHead("aGVhZA==");
        pictures.setBase64IdCardEmblem("ZW1ibGVt");
        pictures.setBase64IdCardHeadHold("aG9sZA==");
        assertEquals("0", action.getRealNameInfo(u.getUserId(), u.getUserCode()).getRealNameFlag());
        assertEquals("2", action.authenticateUploadPicture(u.getUserId(), u.getUserCode(), pictures, "张三", "110105194912310021").getRealNameFlag());
        action.authenticateUploadPicture(u.getUserId(), u.getUserCode(), pictures, "张三", "11010519491231002X");
        RealNameInfoResponse realName = action.getRealNameInfo(u.getUserId(), u.getUserCode());
        assertEquals("3", realName.getRealNameFlag());
        assertEquals("11010519491231002X", realName.getIdCardNumber());

        UserInfo info = new UserInfo();
        info.setUserName("新名字");
        info.setImageName("head.png");
        info.setBase64Image("aW1hZ2U=");
        assertTrue(action.updateUserInfo(u.getUserId(), u.getUserCode(), info).getHeaderImageUrl().endsWith("head.png"));
        assertEquals("新名字", action.getUserInfo(u.getUserId(), u.getUserCode(), null).getUserName());

        assertEquals("该手机号已被绑定", action.sendVerifyCode(u.getUserId(), u.getUserCode(), "13800000002", "3").getErrorMsg());
        action.sendVerifyCode(u.getUserId(), u.getUserCode(), "13600000006", "3");
        LoginResponse bound = action.bindingMobile(u.getUserId(), u.getUserCode(), "13600000006", smsCode("13600000006"));
        assertEquals("13600000006", action.getUserInfo(bound.getUserId(), bound.getUserCode(), null).getMobile());

        assertNotNull(action.getHelpUrl(bound.getUserId(), bound.getUserCode()).getHelpUrl());
        assertTrue(action.getUserAgreement("", "").getAgreementContent().contains("用户协议"));
    }
}
