/*
 * Collects sender, recipient and, for door pickup, lanshou addresses, then passes the submit
 * through login, phone binding, address checks and real-name status before opening
 * SendProductActivity. Clicks run onClick or chooseAddress, which either start an activity
 * directly or call sendRequest with a tag; loadData maps tags 1001, 1002 and 1003 to UserAction
 * calls, and onRequestSuccess handles each result under the same tag. Chosen addresses come back
 * as EventBus sendAddressEvent posts that fill the text views and the Address fields.
 * pendingAddressType is shared state: it is set before a 1003 request and read when the result
 * arrives, to decide whether to continue the submit ("4") or open the address chooser for that
 * type.
 */
package com.obtarel.whalebird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.core.utils.ToastUtil;
import com.solveren.common.utils.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.activity.AddressmanageActivity;
import com.obtarel.whalebird.activity.AuthenticationActivity;
import com.obtarel.whalebird.activity.BindPhoneActivity;
import com.obtarel.whalebird.activity.LoginActivity;
import com.obtarel.whalebird.activity.SendProductActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.AddressResponse;
import com.obtarel.whalebird.base.models.response.RealNameInfoResponse;
import com.obtarel.whalebird.base.models.response.WharebirdInfoResponse;
import com.obtarel.whalebird.bean.Address;
import com.obtarel.whalebird.utils.ClipboardUtils;
import com.obtarel.whalebird.utils.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendFragment extends NetworkBaseFragment implements View.OnClickListener, View.OnLongClickListener {

    private TextView senderName;
    private TextView senderAddress;
    private TextView senderAddressSelector;
    private TextView recipientName;
    private TextView recipientAddress;
    private TextView recipientAddressSelector;
    /**
     * Views for the lanshou address, shown inside pickupLayout; the submit step checks
     * lanshouName's text only when serviceType is "2".
     */
    private TextView lanshouName;
    private TextView lanshouAddress;
    private TextView lanshouAddressSelector;
    /**
     * Set only by onEventMainThread, together with the matching name view, so a non-empty name
     * text means the matching data field is set.
     */
    private Address senderAddressData;
    private Address recipientAddressData;
    private CheckBox pickupCheckBox;
    private CheckBox selfSendCheckBox;
    private Button submitButton;
    private LinearLayout selfSendLayout;
    private LinearLayout pickupLayout;
    private String serviceType="2";//1自寄  2上门揽收
    /**
     * Empty until a type "2" address event supplies getLanshouAddressId; request 1002 sends it,
     * and the 1003 handler copies it into lanshouAddressData before the submit.
     */
    private String lanshouAddressId="";
    private TextView whalebirdContactView;
    private TextView whalebirdAddressView;
    /**
     * Filled from a successful 1002 result with result code "0", then copied into
     * lanshouAddressData when request 1003 returns flag "3".
     */
    private String lanshouCost="";
    /**
     * Stays null when no lanshou address was picked, as in self-send; the 1003 handler then
     * creates an empty Address to carry the cost and id.
     */
    private Address lanshouAddressData;
    /**
     * Holds "0", "1" or "2" for an address pick waiting on the real-name check, or "4" to continue
     * the submit; the 1003 handler reads it. It keeps its last value between requests, and every
     * path here that sends 1003 sets it first.
     */
    private String pendingAddressType="0";

    public static SendFragment newInstance() {
        return new SendFragment();
    }


    /**
     * Gate order matters: login, then bound phone, then the form's addresses, then real-name status.
     * Each failed gate returns at once, so later checks can assume the earlier ones passed.
     */
    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.next:
                if(!Whalebird.isLoggedIn()){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if(EmptyChecker.isEmpty(Whalebird.getString("mobile"))){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BindPhoneActivity.class);
                    startActivity(intent);
                    return;
                }
                // Only the name views are checked, because onEventMainThread sets each name view
                // together with its Address field.
                String sendName = senderName.getText().toString();
                String reciptName = recipientName.getText().toString();
                String sendLanshouName = lanshouName.getText().toString();
                if (TextUtils.isEmpty(sendName)) {
                    ToastUtil.showToast(getActivity(), "请选择寄件人地址");
                    return;
                } else if (TextUtils.isEmpty(reciptName)) {
                    ToastUtil.showToast(getActivity(), "请选择收件人地址");
                    return;
                } else if ("2".equals(serviceType) && TextUtils.isEmpty(sendLanshouName)) {
                    ToastUtil.showToast(getActivity(), "请选择揽收地址");
                    return;
                }
                // An empty stored flag means the status was never fetched, and any flag other than
                // "3" is fetched again, so the cached value is refreshed before the user can go
                // on. Example: door pickup with flag "1" sets "4", runs 1002, and on result code
                // "0" runs 1003, where flag "1" only shows a toast.
                if(EmptyChecker.isEmpty(Whalebird.getString("realNameFlag"))){
                    // "4" is not an address type. It tells the real-name result handler to
                    // continue the submit flow instead of opening the address chooser. A door
                    // pickup has its address checked first (1002), which then asks 1003.
                    pendingAddressType="4";
                    sendRequest("2".equals(serviceType) ? 1002 : 1003);
                    return;
                }
                if(!"3".equals(Whalebird.getString("realNameFlag"))){
                    pendingAddressType="4";
                    sendRequest("2".equals(serviceType) ? 1002 : 1003);
                    return;
                }
                // The cached flag is "3" here. For door pickup with a known lanshouAddressId, 1002
                // runs and its handler chains to 1003, which opens SendProductActivity; with an
                // empty id this branch starts nothing.
                if ("2".equals(serviceType)) {
                    if(!EmptyChecker.isEmpty(lanshouAddressId)){
                        showLoading("请求中...");
                        sendRequest(1002);
                        return;
                    }
                }else{
                    // Self-send with flag "3" opens the next screen at once with no network call;
                    // lanshouAddressData is passed as it stands and may be null.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SendProductActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("lanshouType",serviceType);
                    bundle.putSerializable("recipientAddress", recipientAddressData);
                    bundle.putSerializable("senderAddress", senderAddressData);
                    bundle.putSerializable("lanshouAddress", lanshouAddressData);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                break;
            // The selector and the address text of each kind share a case, so either one opens the
            // chooser with the same type: "0" recipient, "1" sender, "2" lanshou. These match the
            // event types handled in onEventMainThread.
            case R.id.recipient_address:
            case R.id.recipient_address_selector:
                chooseAddress("0");
                break;
            case R.id.send_address_selector:
            case R.id.sender_address:
                chooseAddress("1");
                break;
            case R.id.lanshou_address_selector:
            case R.id.lanshou_address:
                chooseAddress("2");
                break;
            // The two checkboxes act as a pair: unchecking one checks the other, so only one
            // service type is active and only its layout is visible.
            case R.id.lanshou_checkbox:
                if (pickupCheckBox.isChecked()) {
                    selfSendCheckBox.setChecked(false);
                    serviceType="2";
                    selfSendLayout.setVisibility(View.GONE);
                    pickupLayout.setVisibility(View.VISIBLE);
                } else {
                    selfSendCheckBox.setChecked(true);
                    serviceType="1";
                    selfSendLayout.setVisibility(View.VISIBLE);
                    pickupLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.self_send_checkbox:
                if (selfSendCheckBox.isChecked()) {
                    pickupCheckBox.setChecked(false);
                    serviceType="1";
                    selfSendLayout.setVisibility(View.VISIBLE);
                    pickupLayout.setVisibility(View.GONE);
                } else {
                    pickupCheckBox.setChecked(true);
                    serviceType="2";
                    selfSendLayout.setVisibility(View.GONE);
                    pickupLayout.setVisibility(View.VISIBLE);
                }
                // Only this checkbox refreshes the self-send contact and address through request
                // 1001, after switching in either direction.
                sendRequest(1001);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's layout parameters from XML are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.fragment_send, null);

        senderName = (TextView) rootView.findViewById(R.id.sender_name);
        senderAddress = (TextView) rootView.findViewById(R.id.sender_address);
        senderAddressSelector = (TextView) rootView.findViewById(R.id.send_address_selector);
        recipientName = (TextView) rootView.findViewById(R.id.recipient_name);
        recipientAddress = (TextView) rootView.findViewById(R.id.recipient_address);
        recipientAddressSelector = (TextView) rootView.findViewById(R.id.recipient_address_selector);
        lanshouName = (TextView) rootView.findViewById(R.id.lanshou_name);
        lanshouAddressSelector = (TextView) rootView.findViewById(R.id.lanshou_address_selector);
        lanshouAddress = (TextView) rootView.findViewById(R.id.lanshou_address);

        pickupCheckBox = (CheckBox) rootView.findViewById(R.id.lanshou_checkbox);
        selfSendCheckBox = (CheckBox) rootView.findViewById(R.id.self_send_checkbox);
        submitButton = (Button) rootView.findViewById(R.id.next);
        selfSendLayout = (LinearLayout) rootView.findViewById(R.id.self_send_address_layout);
        pickupLayout = (LinearLayout) rootView.findViewById(R.id.lanshou_layout);
        whalebirdContactView = (TextView) rootView.findViewById(R.id.lanshou_phone);
        whalebirdAddressView = (TextView) rootView.findViewById(R.id.lanshou_address_detail);

        // Each kind of address gets a listener on both its selector and its address text, matching
        // the paired cases in onClick; selfSendLayout gets a long click for copying.
        senderAddressSelector.setOnClickListener(this);
        recipientAddressSelector.setOnClickListener(this);
        lanshouAddressSelector.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        pickupCheckBox.setOnClickListener(this);
        selfSendCheckBox.setOnClickListener(this);
        senderAddress.setOnClickListener(this);
        recipientAddress.setOnClickListener(this);
        lanshouAddress.setOnClickListener(this);
        selfSendLayout.setOnLongClickListener(this);

        // Registered here and unregistered in onDestroy, so a view recreated while the fragment
        // lives finds it registered already. Address picks made in AddressmanageActivity arrive
        // through this subscription while the fragment is in the background.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    /**
     * Runs the same gates as the submit, but for picking an address: login, then bound phone, then
     * the real-name flag. Only a cached flag "3" opens AddressmanageActivity at once. An empty or
     * other flag stores the type in pendingAddressType and requests 1003, whose handler opens the
     * chooser for that type if the fresh flag is "3".
     */
    private void chooseAddress(String type){
        Intent intent = new Intent();
        if (Whalebird.isLoggedIn()) {
            if (EmptyChecker.isEmpty(Whalebird.getString("mobile"))) {
                intent.setClass(getActivity(), BindPhoneActivity.class);
                startActivity(intent);
            }else if(EmptyChecker.isEmpty(Whalebird.getString("realNameFlag"))){
                pendingAddressType=type;
                sendRequest(1003);
            }else if("3".equals(Whalebird.getString("realNameFlag"))){
                intent.setClass(getActivity(), AddressmanageActivity.class);
                intent.putExtra("addressType",type);
                intent.putExtra("chooseType","1");
                startActivity(intent);
            }else{
                pendingAddressType=type;
                sendRequest(1003);
            }
        } else {
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView; after this, no sendAddressEvent reaches the
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the handler can set view text
     * directly. The type matches the chooseAddress argument: "1" fills sender, "0" recipient, "2"
     * lanshou; any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(APPEvents.sendAddressEvent event) {
        if (event != null) {
            String type = event.getType();
            if ("1".equals(type)) {
                senderName.setText(event.getAddress().getName() + " " + event.getAddress().getPhone());
                senderAddress.setText(event.getAddress().getState() + " "
                        + event.getAddress().getCity() + " "
                        + event.getAddress().getAddress1());
                senderAddressData = event.getAddress();
            } else if ("0".equals(type)) {
                recipientName.setText(event.getAddress().getName() + " " + event.getAddress().getPhone());
                recipientAddress.setText(event.getAddress().getState() + " "
                        + event.getAddress().getCity() + " "
                        + event.getAddress().getAddress1());
                recipientAddressData = event.getAddress();
            } else if ("2".equals(type)) {
                lanshouName.setText(event.getAddress().getName() + " " + event.getAddress().getPhone());
                lanshouAddress.setText(event.getAddress().getStateName() + " "
                        + event.getAddress().getCityName() + " "
                        + event.getAddress().getAddress1());
                lanshouAddressData=event.getAddress();
                // This id is what request 1002 sends and what the submit path checks for
                // emptiness.
                lanshouAddressId=event.getAddress().getLanshouAddressId();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Copies the stored name and phone on one line and the address and post code on the next,
        // each pair joined by two spaces. The 1001 handler writes these values; before any 1001
        // success, the copy uses whatever is stored.
        if(v.getId()==R.id.self_send_address_layout){
            String name=Whalebird.getString("whalebirdName");
            String phone=Whalebird.getString("whalebirdPhone");
            String address=Whalebird.getString("whalebirdAddress");
            String code=Whalebird.getString("whalebirdPostCode");
            ClipboardUtils.copyText(this.getContext(),name + "  " + phone + "\n" + address+"  "+code);
            ToastUtil.showTip(getActivity(),"复制邮寄地址成功");
        }
        // Returns true for every view, so the long click is consumed and no normal click follows
        // it.
        return true;
    }

    @Override
    public Object loadData(int tag) {
        // Each tag maps to one UserAction call with the stored userId and userCode; 1002 also
        // sends lanshouAddressId as it stands at request time. Any other tag goes to the base
        // class.
        UserAction userAction = new UserAction(getActivity());
        if(tag==1001){
            return userAction.getWharebirdInfo(Whalebird.getString("userId"),Whalebird.getString("userCode"));
        }else if(tag==1002){
            return userAction.checkLanshouAddressRule(Whalebird.getString("userId"),Whalebird.getString("userCode"),lanshouAddressId);
        }else if(tag==1003){
            return userAction.getRealNameInfo(Whalebird.getString("userId"),Whalebird.getString("userCode"));
        }
        return super.loadData(tag);
    }

    @Override
    public void onRequestSuccess(int tag, Object result) {
        super.onRequestSuccess(tag, result);
        switch(tag){
            case 1001:
                // A null result or a non-success status skips the update, but loading is still
                // dismissed.
                if(result!=null){
                    WharebirdInfoResponse response=(WharebirdInfoResponse)result;
                    if("success".equals(response.getProcessStatus())){
                       // The four values are stored first and the views then read them back, so
                       // the views and the long-click copy show the same values.
                       Whalebird.putString("whalebirdAddress",response.getWhalebirdAddress());
                       Whalebird.putString("whalebirdPostCode",response.getWhalebirdPostCode());
                       Whalebird.putString("whalebirdPhone",response.getWhalebirdPhone());
                       Whalebird.putString("whalebirdName",response.getWhalebirdName());
                        whalebirdContactView.setText(Whalebird.getString("whalebirdName")+" "+Whalebird.getString("whalebirdPhone"));
                       whalebirdAddressView.setText(Whalebird.getString("whalebirdAddress")+" "+Whalebird.getString("whalebirdPostCode"));
                    }
                }
                dismissLoading();
                break;
            case 1002:
                // Loading is dismissed before parsing; on result code "0" it is shown again for
                // the chained 1003 request, so the wait looks like one step.
                dismissLoading();
                if(result!=null){
                    AddressResponse response=(AddressResponse)result;
                    if("success".equals(response.getProcessStatus())){
                        // Result code "0" lets the pickup address through; any other code shows a
                        // toast asking for another address. A null result or non-success status
                        // shows nothing.
                        if("0".equals(response.getResultCode())){
                            lanshouCost=response.getLanshouCost();
                            // Set here because this chain is also reached from the flag "3" branch
                            // in onClick, which sends 1002 without setting pendingAddressType.
                            pendingAddressType="4";
                            showLoading("请求中...");
                            sendRequest(1003);
                        }else {
                            ToastUtil.showToast(getActivity(),"当前地址不支持上门揽收，请重新选择地址");
                        }
                    }
                }
                break;
            case 1003:
                if(result!=null){
                    RealNameInfoResponse response=(RealNameInfoResponse)result;
                    if("success".equals(response.getProcessStatus())){
                        // The fresh flag replaces the cached one, so later clicks with flag "3"
                        // skip this request.
                        String realNameFlag=response.getRealNameFlag();
                        Whalebird.putString("realNameFlag",realNameFlag);
                        // Flag "1" shows a pending-review toast and flag "2" a failed-review
                        // dialog; neither continues the pending action.
                        if("1".equals(realNameFlag)){
                            ToastUtil.showToast(getActivity(),"您的实名认证资料已提交，蓝鹊小哥正在为您审核");
                        }else if("2".equals(realNameFlag)){
                            ConfirmDialog dialog=new ConfirmDialog(getActivity());
                            dialog.show("","您未通过实名认证","重新认证","取消");
                            dialog.setOnItemClickListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onItemClick(int index) {
                                    // Index 1 opens AuthenticationActivity; any other index does
                                    // nothing.
                                    if(index==1){
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), AuthenticationActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }else if("3".equals(realNameFlag)){
                            // Example: a door pickup that passed 1002 arrives with "4" and a
                            // stored cost, so the cost and id go into lanshouAddressData and all
                            // three addresses go to SendProductActivity. For self-send,
                            // lanshouCost and lanshouAddressId carry whatever values they hold.
                            if("4".equals(pendingAddressType)){
                                if(EmptyChecker.isEmpty(lanshouAddressData)){
                                    lanshouAddressData=new Address();
                                }
                                lanshouAddressData.setLanshouCost(lanshouCost);
                                lanshouAddressData.setLanshouAddressId(lanshouAddressId);
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), SendProductActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("lanshouType",serviceType);
                                bundle.putSerializable("recipientAddress", recipientAddressData);
                                bundle.putSerializable("senderAddress", senderAddressData);
                                bundle.putSerializable("lanshouAddress", lanshouAddressData);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), AddressmanageActivity.class);
                                intent.putExtra("addressType",pendingAddressType);
                                intent.putExtra("chooseType","1");
                                startActivity(intent);
                            }
                        }else{
                            ConfirmDialog dialog=new ConfirmDialog(getActivity());
                            dialog.show("","您尚未进行实名认证","去认证","取消");
                            dialog.setOnItemClickListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onItemClick(int index) {
                                    if(index==1){
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), AuthenticationActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    }else{
                        // A non-success status shows the server's error message as a toast.
                        ToastUtil.showToast(getActivity(),response.getErrorMsg());
                    }
                }
                // Loading is dismissed after every 1003 result, including the one chained from the
                // 1002 handler.
                dismissLoading();
                break;
            default:
                break;
        }
    }


}
