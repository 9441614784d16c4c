/*
 * Checks the native-tools plug-in's answers against Robolectric's shadow Wi-Fi, package, location
 * and permission services, which the tests set up and then inspect. setUp launches a fresh host
 * and takes the WifiManager that the tests steer. The later tests cover the Wi-Fi QR-text parser,
 * the GPS-settings round trip and the v1 registrar.
 */
package com.ralririo.d2m_native_tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.talnora.ralririo.Dart;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NativeToolsTest {
  Dart dart;
  WifiManager wifi;

  @Before
  public void setUp() throws Exception {
    dart = Dart.launch(new Intent());
    wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
  }

  Object tools(String method, String args) throws Exception {
    Dart.Reply reply = dart.call("d2m_native_tools", method, args == null ? null : Dart.fromJson(args));
    // Fails with the reply's text when the call has no answer yet, so tools suits only methods
    // that answer at once.
    assertTrue(reply.toString(), reply.done);
    return reply.value;
  }

  @Test
  public void toolsAnswerFromTheDevice() throws Exception {
    assertTrue(((String) tools("getPlatformVersion", null)).startsWith("Android "));
    wifi.setWifiEnabled(true);
    assertEquals(true, tools("getIsWifOpened", null));
    assertEquals(false, tools("getIsWechatInstalled", null));
    PackageInfo wechat = new PackageInfo();
    wechat.packageName = "com.tencent.mm";
    // Installing the package in the shadow package manager turns the installed check from false to
    // true.
    shadowOf(dart.activity.getPackageManager()).installPackage(wechat);
    assertEquals(true, tools("getIsWechatInstalled", null));

    assertEquals(true, tools("getWifiConnect", "{\"user\":\"Home\",\"password\":\"abc\"}"));
    // The first value of getLastEnabledNetwork is the id of the network that the plug-in added and
    // enabled.
    int id = shadowOf(wifi).getLastEnabledNetwork().first;
    WifiConfiguration added = shadowOf(wifi).getWifiConfiguration(id);
    // SSID and key are stored wrapped in double quotes, as WifiConfiguration expects for text
    // values.
    assertEquals("\"Home\"", added.SSID);
    assertEquals("\"abc\"", added.preSharedKey);

    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID("Home");
    shadowOf(info).setNetworkId(id);
    shadowOf(wifi).setConnectionInfo(info);
    // A TreeMap sorts the reply's keys, so the map prints in a fixed order.
    assertEquals("{NetworkId=" + id + ", SSID=\"Home\"}",
        new java.util.TreeMap<>((java.util.Map<?, ?>) tools("getWifiMessage", null)).toString());

    // networdId is used as spelled; with connected false the call switches Wi-Fi off and still
    // answers true.
    assertEquals(true, tools("getWifiReConnect", "{\"connected\":true,\"networdId\":" + id + "}"));
    assertEquals(true, tools("getWifiReConnect", "{\"connected\":false}"));
    assertFalse(wifi.isWifiEnabled());
  }

  @Test
  public void wifiConnectWithoutLocationOnlyAsks() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    assertEquals(false, tools("getWifiConnect", "{\"user\":\"Home\",\"password\":\"abc\"}"));
    ShadowActivity.PermissionsRequest asked = shadowOf(dart.activity).getLastRequestedPermission();
    assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
    assertNull(shadowOf(wifi).getLastEnabledNetwork());
    // after a rotation it asks in the new activity
    Activity rotated = dart.rotate(new D2MNativeToolsPlugin());
    // After the rotation the plug-in asks through the new activity, even when the arguments are
    // empty.
    assertEquals(false, tools("getWifiConnect", "{}"));
    assertNotNull(shadowOf(rotated).getLastRequestedPermission());
  }

  @Test
  public void addParsesTheQrTextAndOpenNetworks() {
    wifi.setWifiEnabled(false);
    // The text holds S (SSID), T (security type) and P (password) fields, each ending in a
    // semicolon; adding also turns Wi-Fi on.
    AddWifi.add("S:Home;T:WPA;P:abc;", dart.activity);
    assertTrue(wifi.isWifiEnabled());
    WifiConfiguration wpa = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
    assertEquals("\"Home\"", wpa.SSID);
    assertEquals("\"abc\"", wpa.preSharedKey);
    assertTrue(wpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));

    // Type nopass with an empty P yields an open network with key management NONE.
    AddWifi.add("S:Cafe;T:nopass;P:;", dart.activity);
    WifiConfiguration open = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
    assertEquals("\"Cafe\"", open.SSID);
    assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
  }

  @Test
  public void openGpsSettingAnswersWhenTheUserReturns() throws Exception {
    LocationManager location = (LocationManager) dart.activity.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // With GPS already on, the call answers true at once.
    assertEquals(true, dart.call("d2mnativeplugin", "openGpsSetting", null).value);

    for (boolean on : new boolean[]{true, false}) {
      shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
      Dart.Reply reply = dart.call("d2mnativeplugin", "openGpsSetting", null);
      // With GPS off, the reply stays pending while the location settings screen opens for result
      // code 200.
      assertFalse(reply.done);
      assertEquals("请打开gps服务,允许访问位置信息", ShadowToast.getTextOfLatestToast());
      ShadowActivity.IntentForResult started = shadowOf(dart.activity).getNextStartedActivityForResult();
      assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
      assertEquals(200, started.requestCode);
      shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
      // Result code 0 is delivered, yet the reply reports the GPS state read on return: true or
      // false, as set just before.
      shadowOf(dart.activity).receiveResult(started.intent, 0, null);
      assertEquals("success " + on, reply.toString());
    }
  }

  @Test
  public void registerWithServesTheV1Host() throws Exception {
    D2MNativeToolsPlugin.registerWith(dart.registrar());
    wifi.setWifiEnabled(false);
    // After v1 registration the channel still answers, reading the Wi-Fi that is now disabled.
    assertEquals(false, tools("getIsWifOpened", null));
  }
}
