package com.ralririo.d2m_native_tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for adding and connecting to Wifi networks
 */
public class AddWifi {

  /**
   * This method is used to connect Wifi
   *
   * @param ssid     router's name
   * @param password router's password
   * @param activity Activity
   * @return return whether wifi is connected
   */
  public static boolean WifiConnect(String ssid, String password, Activity activity) {
    return AddWifi.connect(ssid, password, activity);
  }

  /**
   * This method is used to connect Wifi
   *
   * @param user     Wifi description containing the S:, T: and P: fields, each ended by ';'
   * @param activity Activity
   */
  public static void add(String user, Activity activity) {

    String[] permissions = {
      Manifest.permission.ACCESS_FINE_LOCATION,
    };
    // Each field runs from its marker to the first ';' after it, so a value cannot contain ';'.
    // For example, "S:Home;T:WPA;P:abc;" gives the name "Home" and the password "abc". A missing
    // marker or ';' makes substring throw StringIndexOutOfBoundsException.
    String temp1 = user.substring(user.indexOf("P:"));
    String ssid_password = temp1.substring(2, temp1.indexOf(";"));

    temp1 = user.substring(user.indexOf("T:"));
    String ssid_encrytype = temp1.substring(2, temp1.indexOf(";"));

    temp1 = user.substring(user.indexOf("S:"));
    String ssid_name = temp1.substring(2, temp1.indexOf(";"));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int hasPermission = ContextCompat.checkSelfPermission(activity, permissions[0]);
      if (hasPermission != PackageManager.PERMISSION_GRANTED) {
        // requestPermissions only shows the prompt and returns at once, so connect below runs
        // without waiting for the user's answer.
        ActivityCompat.requestPermissions(
          activity,
          new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
          1101
        );
      }
    }

    AddWifi.connect(ssid_name, ssid_password, activity);

  }

  /**
   * This method is used to connect Wifi
   *
   * @param ssid     router's name
   * @param password router's password
   * @param activity Activity
   * @return return whether wifi is connected
   */

  private static boolean connect(String ssid, String password, Activity activity) {
    //连接wifi
    WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    //已经配置好的wifi信息
    List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
    // setWifiEnabled is only asked for when the radio is off.
    boolean wifiEnabled = wifiManager.isWifiEnabled();
    if (!wifiEnabled) {
      Log.i("flutter", String.valueOf(wifiEnabled));
      wifiManager.setWifiEnabled(true);
    }
    int netWorkId = -1;

    WifiConfiguration wifiConfiguration = new WifiConfiguration();
    wifiConfiguration.allowedAuthAlgorithms.clear();
    wifiConfiguration.allowedGroupCiphers.clear();
    wifiConfiguration.allowedKeyManagement.clear();
    wifiConfiguration.allowedPairwiseCiphers.clear();
    wifiConfiguration.allowedProtocols.clear();
    // ssid表示Wifi名称
    wifiConfiguration.SSID = "\"" + ssid + "\"";
    // An empty password means an open network (KeyMgmt NONE). The password must not be null, or
    // equals throws NullPointerException.
    if (password.equals("")) {
      //special no password
      wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

    } else {
      //with password
      wifiConfiguration.preSharedKey = "\"" + password + "\"";
      wifiConfiguration.hiddenSSID = true;
      wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
      // Both TKIP and CCMP are allowed for group and pairwise ciphers, so WPA-PSK networks using
      // either cipher can match.
      wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
      wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
      wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
      wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
      wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
      wifiConfiguration.status = WifiConfiguration.Status.ENABLED;

    }


    // addNetwork returns -1 on failure. The fallback then takes the stored entry with the same
    // quoted SSID, and the last match wins. If nothing matches, -1 goes on to enableNetwork.
    netWorkId = wifiManager.addNetwork(wifiConfiguration);
    if (netWorkId == -1) {//已经存在
      for (WifiConfiguration ex : wifiConfigurations) {
        if (wifiConfiguration.SSID.equals(ex.SSID)) {
          netWorkId = ex.networkId;
        }
      }
    }
    // The result reports whether the enable request was accepted, not whether the link is up.
    return AddWifi.WifiConnectByNetWork(netWorkId, wifiManager);
  }

  /**
   * Wifi equipment is connected to a network
   *
   * @param netWorkId   which network should be linked
   * @param wifiManager manage WIFI
   * @return return whether WiFi is connected
   */
  public static boolean WifiConnectByNetWork(int netWorkId, WifiManager wifiManager) {
    //连接配置好的网络
    boolean enable = wifiManager.enableNetwork(netWorkId, true);
    // Passing true to enableNetwork also disables the other configured networks so this one is
    // tried.
    return enable;
  }

  /**
   * Reads the data of the currently connected WIFI
   *
   * @param wifiManager manage your WIFI
   * @return map with the SSID and the NetworkId of the current connection
   */
  public static Map WifiMessage(WifiManager wifiManager) {
    // Both values are Strings; a network id of 5 is sent as "5".
    Map map = new HashMap();
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    Log.i("flutter", "1" + wifiInfo.getSSID() + "!" + wifiInfo.getNetworkId());
    map.put("SSID", wifiInfo.getSSID());
    map.put("NetworkId", String.valueOf(wifiInfo.getNetworkId()));
    Log.i("flutter", map.get("SSID") + "!" + map.get("NetworkId"));
    return map;
  }
}
