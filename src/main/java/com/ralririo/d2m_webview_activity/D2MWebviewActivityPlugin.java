/*
 * Bridges JSON messages from page JavaScript to Flutter and Android. It registers the web view
 * platform-view factory and a cookie manager on the engine, or on the legacy registrar, and tracks
 * the attached Activity in a public static field that is cleared on detach. setJsInterface passes
 * each message to a router that switches on its "type". Most types are forwarded to Dart over the
 * given MethodChannel. Some also start the host's main activity, finish the current activity,
 * request runtime permissions, open ImageActivity, or download a file on a worker thread and open
 * it in FileReaderActivity.
 */
package com.ralririo.d2m_webview_activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class D2MWebviewActivityPlugin implements FlutterPlugin, ActivityAware {
  /**
   * Created in onAttachedToEngine, then disposed and set back to null in onDetachedFromEngine.
   */
  private FlutterCookieManager flutterCookieManager;

  /**
   * Set by registerWith and onAttachedToActivity, and set to null on every detach, including the
   * temporary detach for a configuration change.
   */
  public static Activity activity;
  /**
   * Assigned only on the V1 registerWith path; the V2 path casts the engine's application context
   * and passes it straight to WebViewFactory.
   */
  public static Application application;

  /** Plugin registration for the old Android V1 embedding. */
  @SuppressWarnings("deprecation")
  public static void registerWith(io.flutter.plugin.common.PluginRegistry.Registrar registrar) {
    D2MWebviewActivityPlugin.activity = registrar.activity();
    application = D2MWebviewActivityPlugin.activity.getApplication();
    Log.i("WebviewActivity", "registrar activity");
    registrar
        .platformViewRegistry()
        .registerViewFactory(
            "plugins.flutter.io/webview_activity",
            new WebViewFactory(registrar.messenger(), registrar.view(), application));
    // The instance is not stored, so only the V2 path keeps one that can later be disposed.
    new FlutterCookieManager(registrar.messenger());
  }

  /**
   * Expects the JSON text under the "message" key and hands the same map, activity and channel to
   * the router.
   */
  public static void setJsInterface(HashMap<String, String> javascriptMessage, MethodChannel channel, Activity activity){
    Log.i("WebviewActivitylb",javascriptMessage.get("message") + "!!!!!!" );
    isGoMainActivity(javascriptMessage, activity, channel);
  }


  /**
   * 判断是否要去主Activity。
   */

  private static void isGoMainActivity(HashMap<String, String> javascriptMessage, Activity activity, MethodChannel channel){
    // A message that is not a JSON object, or that has no "type", throws JSONException; the trace
    // is only printed, so nothing reaches Dart.
    String objectData = javascriptMessage.get("message");
    try {
      JSONObject jsonObject = new JSONObject(objectData);
      String typeName = jsonObject.getString("type");
      Log.i("application1223",  "typename"+typeName);
      switch (typeName){
        // Each of these types is first forwarded unchanged to Dart, and then the fixed main
        // activity is started in a new task.
        case "selectDeptAndMember":
        case "selectMemberOfDept":
        case "selectMember":
        case "selectDept":
        case "selectPost":
        case "selectContact":
        case "feedback":
        case "onlineConsultation":
        case "jumpToApp":
        case "selectSingleLevelModal":
        case "selectModal":
        case "openStationSelector":
        case "openAreaSelector":
        case "openDeviceSelector":
        case "openMapInfo":
        case "openMapSelector":
        case "selectMap":
        case "selectFileFromEDisk":
        case "selectFoldFromEDisk":
        case "selectLocalFile":
        case "eDiskFilePreview":
        case "toApplyApprove":
        case "openUserInfo":
        case "toApproveInfo":
        case "toApplicationRecord":
        case "openConversation":
        case "readNFC":
        case "writeNFC":
          channel.invokeMethod("javascriptChannelMessage", javascriptMessage);
          gotoMainActivity(activity);
          break;
        case "previewFile":
          // previewFile needs a "url". Only http or https addresses are downloaded; any other
          // scheme is just logged. This type is never forwarded to Dart.
          String fileUrl=  jsonObject.getString("url");
          if (isWebUrl(fileUrl)) {
            downloadFile(fileUrl,activity);
          }
          Log.i("WebviewActivitylb","fileUrl:"+ fileUrl);
          break;
        case "close":
          // The message is sent to Dart before finish() is called on the activity.
          channel.invokeMethod("javascriptChannelMessage", javascriptMessage);
          activity.finish();
          break;
        case "requestPermission":
          // Maps a group name to its Android permissions and to a request code from the
          // PERMISSION_GROUP_* constants. An unknown name leaves the code at -1, so nothing is
          // requested and nothing is sent back.
          String permissionName = jsonObject.getString("permission");
          List<String> permissions = new ArrayList<>();

          int permissionCode = -1;
          switch (permissionName) {
            case "calendar":
              permissions.add(Manifest.permission.READ_CALENDAR);
              permissions.add(Manifest.permission.WRITE_CALENDAR);
              permissionCode = PERMISSION_GROUP_CALENDAR;
              break;
            case "camera":
              permissions.add(Manifest.permission.CAMERA);
              permissionCode = PERMISSION_GROUP_CAMERA;
              break;
            case "contact":
              permissions.add(Manifest.permission.READ_CONTACTS);
              permissions.add(Manifest.permission.WRITE_CONTACTS);
              permissionCode = PERMISSION_GROUP_CONTACTS;
              break;
            case "location":
              permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
              permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
              permissionCode = PERMISSION_GROUP_LOCATION;
              break;
            case "microphone":
              permissions.add(Manifest.permission.RECORD_AUDIO);
              permissionCode = PERMISSION_GROUP_MICROPHONE;
              break;
            case "storage":
              permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
              permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
              permissionCode = PERMISSION_GROUP_STORAGE;
              break;
          }

          // 有未授予的权限则申请，否则把结果回传给js
          if (permissionCode >= 0) {
            // The group counts as granted only if every permission in it is granted. For example,
            // location with coarse granted but fine denied gives false and requests both
            // permissions.
            boolean hasPermission = true;
            for (String permission : permissions) {
              int checkResult = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission);
              if (checkResult != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
              }
            }
            if (!hasPermission) {
              // The answer arrives in the activity's onRequestPermissionsResult under
              // permissionCode; nothing is sent to Dart from here.
              ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), permissionCode);
            } else {
              // Adds "result": true to the parsed JSON and overwrites "message" in the same map.
              // Dart then receives, for example,
              // {"type":"requestPermission","permission":"camera","result":true}.
              objectData = jsonObject.put("result", true).toString();
              javascriptMessage.put("message", objectData);
              channel.invokeMethod("javascriptChannelMessage", javascriptMessage);
            }
          }
          break;
        case "previewImage":
          // previewImage expects an "imageList" array; if the key is missing, JSONException is
          // thrown and the message is dropped.
          JSONArray list = jsonObject.getJSONArray("imageList");
          startImagePre(list, activity);
          break;
          default:
            // Any other type is passed to Dart unchanged.
            channel.invokeMethod("javascriptChannelMessage", javascriptMessage);
            break;
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
  /**启动图片预览界面*/
  private static void startImagePre(JSONArray list, Activity activity){
    // Keeps only entries that are http/https strings, and skips entries that getString rejects. An
    // empty array starts nothing. A non-empty array with no web URLs still opens ImageActivity,
    // with an empty list.
    ArrayList<String> imageUrlList = new ArrayList<>();
    if (list.length() > 0) {
      for(int i = 0; i < list.length(); i++) {
        String imageUrl = null;
        try {
          imageUrl = list.getString(i);
          if (isWebUrl(imageUrl)) {
            imageUrlList.add(imageUrl);
          }
          Log.i("WebviewActivity", imageUrl + "!!" + i);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      Intent intent = new Intent(activity, ImageActivity.class);
      intent.putStringArrayListExtra("imageUrl", imageUrlList);
      activity.startActivity(intent);
    }
  }
  /** 只接受网页地址（http/https），本地文件等其他协议一律不读取 */
  private static boolean isWebUrl(String url) {
    return url.matches("(?i)https?://.*");
  }

  /**
   * 通知文件下载，并调第三方进行预览
   * */

  private static void downloadFile(final String fileUrl, final Activity hostActivity){
    // Shows a cancelable horizontal progress dialog counted in kilobytes. A new thread streams the
    // URL into MyDownLoad under the app's external files directory and then opens the file in
    // FileReaderActivity.
    final ProgressDialog progressDialog = new ProgressDialog(hostActivity);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setTitle("下载提示");
    progressDialog.setMessage("当前下载进度:(kb)");
    progressDialog.setIndeterminate(false);
    progressDialog.setCancelable(true);
    progressDialog.show();

    final Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        InputStream is = null;
        OutputStream os = null;
        try {
          URL url = new URL(fileUrl);
          URLConnection hCon  = url.openConnection();
          is = hCon.getInputStream();
          // Without a length header this is -1, and integer division gives a max of 0. For
          // example, 5,242,880 bytes gives a max of 5120.
          int length = hCon.getContentLength();
          int kbMax = length/1024;
          progressDialog.setMax(kbMax);
          Log.i("WebviewActivity", length + "!!!!");
          String dirPath =  hostActivity.getExternalFilesDir(null).getPath() + "/MyDownLoad/";
          File file = new File(dirPath);
          if (!file.exists()){
            // mkdir creates only this last level; its parent is the app's own external files
            // directory.
            file.mkdir();
          }
          // Removes the query string, so ".../doc.pdf?t=1" becomes ".../doc.pdf". With no "?",
          // indexOf returns -1 and substring throws; the catch keeps the full URL.
          String name = fileUrl;
          try {
            name = name.substring(0, name.indexOf("?"));
          } catch (Exception e) {
            Log.i("WebviewActivity", "貌似没有?么");
          }
          String filePath = dirPath + parseName(name);
          file = new File(filePath );
          // Any earlier download with the same name is removed first.
          if (file.exists()) {
            file.delete();
          }
          byte[] bytes = new byte[1024];
          os = new FileOutputStream(filePath);
          int downSum = 0;
          int done;

          // 取消进度框会中断本线程：停止下载，也不再打开文件
          while (!Thread.currentThread().isInterrupted() && (done = is.read(bytes)) != -1) {
            os.write(bytes, 0, done);
            downSum += done;
            // Progress is shown in whole kilobytes, so after 3,000 bytes the dialog shows 2.
            int doneKb = downSum/1024;
            progressDialog.setProgress(doneKb);
          }
          os.close();
          is.close();
          // The streams are closed before this check, so a cancelled download leaves the partial
          // file on disk but does not open it.
          if (Thread.currentThread().isInterrupted()) {
            return;
          }
          progressDialog.dismiss();
          Log.e("run", "下载完成了~" + dirPath);
          Intent intent = new Intent(hostActivity, FileReaderActivity.class);
          intent.putExtra("path", filePath);
          // Request code 99 marks this viewer's result when it returns to the host activity.
          hostActivity.startActivityForResult(intent, 99);
        } catch (Exception e) {
          e.printStackTrace();
          Log.i("WebviewActivity", "error!!" + e);
          // Any failure, such as a bad URL, a network error or no external storage, dismisses the
          // dialog and closes whichever streams were opened.
          progressDialog.dismiss();
          try {
            if (os != null) os.close();
            if (is != null) is.close();
          } catch (Exception closeError) {
            closeError.printStackTrace();
          }
        }
      }
    });
    // Both cancel and dismiss interrupt the thread. The loop checks the flag only between reads,
    // so a read that is already blocked completes first.
    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        thread.interrupt();
        Log.i("d2mWebview", "oncancel");
      }
    });
    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        thread.interrupt();
        Log.i("d2mWebview", "dismiss");
      }
    });
    thread.start();
  }

  private static String parseName(String urlString) {
    String fileName = null;
    try {
      fileName = urlString.substring(urlString.lastIndexOf("/") + 1);
    } finally {
      if (TextUtils.isEmpty(fileName)) {
        fileName = String.valueOf(System.currentTimeMillis());
      }
    }
    android.util.Log.i("WebviewActivity", "fileName!:" + fileName);
    return fileName;
  }

  /**
   * Request codes 0 to 5, one for each group name accepted by requestPermission messages.
   */
  public static final int PERMISSION_GROUP_CALENDAR = 0;
  public static final int PERMISSION_GROUP_CAMERA = 1;
  public static final int PERMISSION_GROUP_CONTACTS = 2;
  public static final int PERMISSION_GROUP_LOCATION = 3;
  public static final int PERMISSION_GROUP_MICROPHONE = 4;
  public static final int PERMISSION_GROUP_STORAGE = 5;

  //回到主界面
  private static void gotoMainActivity(Activity activity) {
    // Starts a fixed host component by explicit package and class. FLAG_ACTIVITY_NEW_TASK is set
    // on the intent.
    Intent lIntent = new Intent(Intent.ACTION_MAIN);
    ComponentName comp = new ComponentName("com.talnora.ralririo","com.talnora.ralririo.MainActivity");
    lIntent.setComponent(comp);
    lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    android.util.Log.i("WebviewActivity", "startActivity");
    activity.startActivity(lIntent);
  }


  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    // Replaces the static activity on every attach, including the reattach after a configuration
    // change.
    D2MWebviewActivityPlugin.activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // A configuration-change detach also clears the static activity;
    // onReattachedToActivityForConfigChanges restores it.
    onDetachedFromActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivity() {
    D2MWebviewActivityPlugin.activity = null;
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    // Uses the same view type string as registerWith, but passes null where the V1 path passes the
    // FlutterView.
    final BinaryMessenger messenger = binding.getFlutterEngine().getDartExecutor();
    final PlatformViewRegistry registrar = binding.getFlutterEngine().getPlatformViewsController().getRegistry();
    final Context context = binding.getApplicationContext();
    registrar.registerViewFactory(
            "plugins.flutter.io/webview_activity",
            new WebViewFactory(messenger, null, (Application) context));
    flutterCookieManager = new FlutterCookieManager(messenger);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Makes a detach without a prior attach, or a second detach, do nothing.
    if (flutterCookieManager == null) {
      return;
    }
    flutterCookieManager.dispose();
    flutterCookieManager = null;
  }
}
