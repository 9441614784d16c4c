/*
 * Displays a local file inside a TbsReaderView under a toolbar whose up button closes the screen.
 * onCreate reads the "path" extra and calls filePreview. filePreview adds the reader view to the
 * layout and checks that the file exists. displayFile makes sure the temp directory exists, asks
 * the reader whether it can handle the file's extension, and then opens the file. parseName also
 * sets the toolbar title to the file name.
 */
package com.ralririo.d2m_webview_activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class FileReaderActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    Toolbar toolbar;
    static String TAG = "FileReader";

    /**
     * Passed to the reader as "tempPath"; displayFile creates it when it is missing.
     */
    private String tbsReaderTemp = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";//缓存文件夹路径

    TbsReaderView tbsReaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_reader);
        // Set by the plugin's downloadFile. If the extra is missing, path is null and new
        // File(null) in filePreview throws NullPointerException.
        String path = getIntent().getStringExtra("path");
        Log.i(TAG, path + "path");

        toolbar = findViewById(R.id.toolbar_file);
        setSupportActionBar(toolbar);
        // 允许使用系统的backbutton
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 给左上角图标的左边加上一个返回的图标
        getSupportActionBar().setHomeButtonEnabled(true);
        filePreview(path);
    }

    // path 是文件路径。
    private void filePreview(String path) {
        TbsReaderView.ReaderCallback readerCallback = new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer arg0, Object arg1, Object arg2) {
            }
        };
        // The reader view is created and added before the existence check, so onDestroy can still
        // call onStop on it when the file is missing.
        tbsReaderView = new TbsReaderView(this, readerCallback);
        RelativeLayout rl = findViewById(R.id.tbsView);
        rl.addView(tbsReaderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        File file = new File(path);
        if (!file.exists()) {

            Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
            Log.i(TAG, "文件不存在");
            return;
        }
        displayFile(path);
    }

    //利用TBS进行文件读取操作
    private void displayFile(String filePath) {
        File mfile = new File(tbsReaderTemp);
        if (!mfile.exists()) {//若不存在，新建目录
            Log.d(TAG, "准备创建/TbsReaderTemp！！");
            if (!mfile.mkdir()) {
                Log.d(TAG, "创建/TbsReaderTemp失败！！！！！");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", tbsReaderTemp);

        // preOpen receives the extension, so "report.docx" gives "docx". A false result skips
        // openFile and shows a toast asking the user to try again later.
        boolean result = tbsReaderView.preOpen(parseFormat(parseName(filePath)), false);
        Log.d(TAG, "查看文档---" + result);
        if (!result) {
            Toast.makeText(this, "内核还在启动，请稍后再试", Toast.LENGTH_LONG).show();

        }
        if (result) {
            tbsReaderView.openFile(bundle);
        } else {
            Log.i(TAG, "why???");
        }

    }

    //通过 fileName获取后缀名
    private String parseFormat(String fileName) {
        // With no "." in the name, lastIndexOf returns -1 and the whole name is returned.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }



    private String parseName(String urlString) {
        String fileName = null;
        try {
            fileName = urlString.substring(urlString.lastIndexOf("/") + 1);
        } finally {
            if (TextUtils.isEmpty(fileName)) {
                fileName = String.valueOf(System.currentTimeMillis());
            }
        }
        Log.i(TAG, "fileName:" + fileName);
        // Setting the title as a side effect depends on setSupportActionBar having already run in
        // onCreate.
        getSupportActionBar().setTitle(fileName);
        return fileName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在文档阅读的Activity销毁的时候，需要清理下资源。
        tbsReaderView.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        // Only the home (up) item is handled; any other item returns false.
        return false;
    }
}
