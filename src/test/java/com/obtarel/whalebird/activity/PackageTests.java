package com.obtarel.whalebird.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.response.LoginResponse;
import com.obtarel.whalebird.base.models.response.PackageResponse;
import com.obtarel.whalebird.bean.Address;
import com.obtarel.whalebird.bean.Package;
import com.obtarel.whalebird.bean.ShippingMethod;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the package tests share: a logged-in user, packages made through the server.
 * Users of stubs/stubserver/data.json: 13800000001 (500.00, addresses), 13800000002 (5.00),
 * 13800000003 (500.00, pay password 123456, starting packages of show status 1, 3, 5 and 6).
 */
public class PackageTests {

    /**
     * Each call builds a new UserAction on the Robolectric application. No instance is shared
     * between helpers.
     */
    public static UserAction action() {
        return new UserAction(RuntimeEnvironment.getApplication());
    }

    public static String uid() {
        return Whalebird.getPref("userId");
    }

    public static String ucode() {
        return Whalebird.getPref("userCode");
    }

    /** Logs in with the SMS code the server prints, and keeps the prefs LoginActivity keeps. */
    public static void login(String phone) {
        PrintStream out = System.out;
        // The captured stream autoflushes, so everything printed is in printed by the time it is
        // read.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action().validCode(phone, "1");
        } finally {
            System.setOut(out);
        }
        // The code is read from the captured output, after standard output is back.
        LoginResponse response = action().validLogin(phone, ServerForTests.code(printed, phone));
        keepLogin(response.getUserId(), response.getUserCode());
        Whalebird.savePref("mobile", phone);
    }

    /** The prefs of a logged-in session. */
    public static void keepLogin(String userId, String userCode) {
        Whalebird.savePref("login", "true");
        Whalebird.savePref("userId", userId);
        Whalebird.savePref("userCode", userCode);
    }

    /** A new self-send package of 2 kg by EMS (210.00), unpaid, as the send screens add it. */
    public static String addPackage() {
        // Type 0 is saved first as the recipient (ids[0]), then type 1 as the sender (ids[1]).
        // This takes the first address of the list the server returns after each save.
        String[] ids = new String[2];
        for (int type = 0; type < 2; type++) {
            Address address = new Address();
            address.setAddressType(String.valueOf(type));
            address.setName("Li Si");
            address.setPhone("13800000009");
            address.setAddress1("100 Market St");
            ids[type] = action().saveAddress(uid(), ucode(), address).getAddressList().get(0).getUserAddressId();
        }
        ShippingMethod method = new ShippingMethod();
        method.setShippingMethodId("1");
        method.setRecipientAddressId(ids[0]);
        method.setSenderAddressId(ids[1]);
        method.setLanshouType("1");
        method.setWeight("2");
        method.setLength("30");
        method.setWidth("20");
        method.setHeight("10");
        method.setDeclarationTotalPrice("50");
        return action().addPackage(uid(), ucode(), method).getPackageId();
    }

    public static String showStatusOf(String packageId) {
        // This asks the server again on every call, so the result reflects the current status. It
        // returns null if the id is not in any list.
        for (Package p : packages()) {
            if (packageId.equals(p.getPackageId())) {
                return p.getShowStatus();
            }
        }
        return null;
    }

    /** The user's package of the given show status, from the server's list. */
    public static Package packageOf(String showStatus) {
        for (Package p : packages()) {
            if (showStatus.equals(p.getShowStatus())) {
                return p;
            }
        }
        return null;
    }

    private static List<Package> packages() {
        // This makes one request for page 0 and concatenates its five lists. A null list would
        // make addAll throw.
        List<Package> all = new ArrayList<Package>();
        PackageResponse r = action().getPackage(uid(), ucode(), 0);
        for (List<Package> list : java.util.Arrays.asList(r.getWaitingList(), r.getLanshouList(),
                r.getTransportationList(), r.getDeliveredList(), r.getReturnList())) {
            all.addAll(list);
        }
        return all;
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1500 rounds of 20 ms, about 30 s. The condition is checked before each idle, and
        // a timeout raises nothing.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs the tasks posted by the final round, whether or not the condition
        // came true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen the activity starts and returns its intent (null if none in 30 s). */
    public static Intent next(final Activity activity) throws Exception {
        // peek leaves the intent queued and get removes it, so a later call waits for the next
        // screen.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
