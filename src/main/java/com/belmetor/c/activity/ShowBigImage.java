/*
 * Shows one image full screen, choosing its source from the launching intent in a fixed order: a
 * local file named by the "uri" extra, else a download of the "remotepath" extra, else a drawable
 * resource. A local file is taken from ImageCache when present, otherwise it is loaded by a
 * BitmapLoadTask with sizes 640 by 960. A download shows a spinner dialog and builds a destination
 * path from the URL's last path segment. It then hands the URL, path, headers and a callback built
 * on this activity to EMChatManager. Page visits are reported to MobclickAgent between onResume
 * and onPause, and Back sets RESULT_OK only when resultSet is true.
 */
package com.belmetor.c.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.easemob.chat.EMChatManager;
import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;
import com.belmetor.c.R;
import com.belmetor.c.task.BitmapLoadTask;
import com.belmetor.c.utility.ImageCache;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowBigImage extends BaseActivity
{
    ProgressDialog progressDialog;
    String localFilePath;
    private ProgressBar progressBar;
    ImageView imageView;
    Bitmap bitmap;
    // 返回时是否设置RESULT_OK
    boolean resultSet;
    private static final String TAG = "ShowBigImage";

    /**
     * Overwritten in onCreate by the "default_image" extra, which falls back to mini_avatar_shadow
     * rather than to this initial value.
     */
    int defaultImageRes = R.drawable.default_image;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_show_big_image);
        super.onCreate(savedInstanceState);

        imageView = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.pb_load_local);

        defaultImageRes = getIntent().getIntExtra("default_image", R.drawable.mini_avatar_shadow);
        Uri uri = getIntent().getParcelableExtra("uri");
        String remotePath = getIntent().getExtras().getString("remotepath");
        String secret = getIntent().getExtras().getString("secret");
        EMLog.d(TAG, "show big image uri:" + uri + " remotepath:" + remotePath);

        // 本地存在，直接显示本地的图片
        if (uri != null && new File(uri.getPath()).exists())
        {
            EMLog.d(TAG, "showbigimage file exists. directly show it");
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The cache is keyed by the file path, so a bitmap already decoded for this path is
            // reused without reading the file again.
            bitmap = ImageCache.getInstance().get(uri.getPath());
            if (bitmap == null)
            {
                BitmapLoadTask task = new BitmapLoadTask(ShowBigImage.this, uri.getPath(), imageView,
                        progressBar, 640, 960);
                // executeOnExecutor exists only from API 11, where plain execute() runs tasks one
                // at a time; the thread pool lets this load run alongside other tasks. Older
                // versions fall back to execute(), which is why onCreate suppresses the NewApi
                // lint.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else
                {
                    task.execute();
                }
            }
            else
            {
                // 将图片显示到ImageView中
                imageView.setImageBitmap(bitmap);
            }
        }
        else if (remotePath != null)
        {
            // 去服务器下载图片
            EMLog.d(TAG, "download remote image");
            // The headers stay empty when no secret is given, so the download is requested without
            // the share-secret header.
            Map<String, String> headers = new HashMap<String, String>();
            if (!TextUtils.isEmpty(secret))
            {
                // header里面加入share secret，download图片的时候，server会检验这个secret
                headers.put("share-secret", secret);
            }
            downloadRemoteImage(remotePath, headers);
        }
        else
        {
            // 显示默认图片
            imageView.setImageResource(defaultImageRes);
        }

        // The listener is attached after every branch, including the default-image one.
        imageView.setOnClickListener(new ShowBigImageClickListener(ShowBigImage.this));

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visit to this screen
        // is reported as one page.
        MobclickAgent.onPageStart("ShowBigImage");
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("ShowBigImage");
        MobclickAgent.onPause(this);

    }

    /**
     * Keeps only the text after the last slash and appends it to the image directory. For example,
     * "a/b/abc123" becomes <imageDir>/abc123, and a string without a slash is appended whole. Two
     * URLs that end in the same segment therefore map to the same local file.
     */
    public String getLocalFilePath(String remoteUrl)
    {
        String fileName = null;
        String path = null;
        if (remoteUrl.contains("/"))
        {
            fileName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
            path = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + fileName;
        }
        else
        {
            path = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteUrl;
        }
        return path;

    }

    /**
     * 去服务器下载图片
     * 
     * @param remoteFileUrl
     *            要下载图片的full url
     * @param headers
     *            额外的header
     */
    private void downloadRemoteImage(String remoteFileUrl, Map<String, String> headers)
    {
        String str = getResources().getString(R.string.Download_the_pictures);
        progressDialog = new ProgressDialog(ShowBigImage.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With cancel-on-touch-outside off, tapping around the dialog does not hide the spinner
        // while the download runs.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(str);
        progressDialog.show();

        // Stored on the activity rather than in a local variable; the same activity is also handed
        // to the download callback.
        localFilePath = getLocalFilePath(remoteFileUrl);

        // 调用方法，去服务器下载图片
        DownloadCallback callback = new DownloadCallback(ShowBigImage.this);
        EMChatManager.getInstance().downloadFile(remoteFileUrl, localFilePath, headers, callback);
    }

    @Override
    public void onBackPressed()
    {
        // Without resultSet no result is set here, so the caller gets whatever result was set
        // before, if any.
        if (resultSet)
            setResult(RESULT_OK);
        finish();

    }

}
