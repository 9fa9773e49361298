package io.github.caldalin.nextep.config;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedDispatcher;

import io.github.caldalin.nextep.trigger.LicenseActions;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityResult;
import unnamed.ArrayUtils3;
import unnamed.BackEvent;
import unnamed.BackPressedHelper;
import unnamed.BitmapPairFactory;
import unnamed.BuildDescriptor;
import unnamed.CollectionUtils2;
import unnamed.Token;
import unnamed.HostActivity;
import unnamed.Insets;
import unnamed.Intrinsics;
import unnamed.Pair;
import unnamed.Result;
import unnamed.ResultUtils;
import unnamed.ResultLauncher;
import unnamed.StartActivityContract;
import unnamed.UnitValue;
import unnamed.ViewClipping;
import unnamed.WindowCompat;
import unnamed.WindowInsetsCompat;
import unnamed.StringHelpers;
import unnamed.FileText;

public final class FeedbackActivity extends HostActivity {

    public static final Companion Companion = new Companion(null);

    // Injected into the feedback form: waits for the file input of the diagnostic log section
    // and attaches the newest log file provided by the PanesFeedback bridge.
    public static final String FEEDBACK_LOG_SCRIPT;

    public WebView web;
    public ValueCallback<Uri[]> fileCallback;
    public final ResultLauncher resultLauncher;

    static {
        // The script runs on every page finish, so the window flag keeps a second copy from
        // starting another timer. It polls every 500 ms and stops after 120 tries, about 60
        // seconds, whether or not a matching file input appeared. It walks up from each file input
        // while the ancestor still holds only that one input, then matches the section text
        // against a fixed marker. It dispatches a bubbling change event so the page sees the file
        // set through the files property.
        FEEDBACK_LOG_SCRIPT = "(function() {\n  if (window.__panesLog) return;\n  window.__panesLog = true;\n  var tries = 0;\n  var timer = setInterval(function() {\n    if (++tries > 120) { clearInterval(timer); return; }\n    var input = logInput();\n    var log = input && PanesFeedback.log();\n    if (!log) return;\n    clearInterval(timer);\n    log = JSON.parse(log);\n    var files = new DataTransfer();\n    files.items.add(new File([log.text], log.name, { type: 'text/plain' }));\n    input.files = files.files;\n    input.dispatchEvent(new Event('change', { bubbles: true }));\n  }, 500);\n  function logInput() {\n    var inputs = document.querySelectorAll('input[type=file]');\n    for (var i = 0; i < inputs.length; i++) {\n      var block = inputs[i];\n      while (block.parentElement && block.parentElement.querySelectorAll('input[type=file]').length === 1)\n        block = block.parentElement;\n      if (block.innerText.indexOf('\u8bca\u65ad\u65e5\u5fd7') >= 0) return inputs[i];\n    }\n    return null;\n  }\n})();";
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(Token marker) {
            this();
        }

        public final File getFeedbackDir(Context context) {
            context.getClass();
            return new File(context.getFilesDir(), "feedback");
        }

        /**
         * Each field gets a prefill_ value and a matching hide_ flag, so the submitter cannot edit
         * the prefilled values. The time field is hidden without a prefill.
         */
        public final String buildFeedbackUrl(String appVersion, String deviceModel, String systemVersion, boolean suggestion) {
            appVersion.getClass();
            deviceModel.getClass();
            systemVersion.getClass();
            Uri.Builder builder = Uri.parse("https://my.feishu.cn/share/base/FORM_SHARE_TOKEN").buildUpon();
            List<Pair> fields = (List<Pair>) CollectionUtils2.listOf(new Pair[]{BitmapPairFactory.pairOf("反馈类型", suggestion ? "建议" : "Bug"), BitmapPairFactory.pairOf("格窗版本", appVersion), BitmapPairFactory.pairOf("手机型号", deviceModel), BitmapPairFactory.pairOf("系统版本", systemVersion)});
            for (Pair field : fields) {
                String name = (String) field.component1();
                String value = (String) field.component2();
                builder.appendQueryParameter("prefill_" + name, value);
                builder.appendQueryParameter("hide_" + name, "1");
            }
            builder.appendQueryParameter("hide_问题发生时间", "1");
            String uri = builder.build().toString();
            uri.getClass();
            return uri;
        }

    }

    public FeedbackActivity() {
        ResultLauncher launcher = registerForResult(new StartActivityContract(), result -> handleFileResult(this, (ActivityResult) result));
        launcher.getClass();
        this.resultLauncher = launcher;
    }

    public static final void setFileCallback(FeedbackActivity activity, ValueCallback<Uri[]> callback) {
        activity.fileCallback = callback;
    }

    public static void handleFileResult(FeedbackActivity activity, ActivityResult result) {
        Intent data = result.getData();
        // -1 is Activity.RESULT_OK. A cancelled or failed pick is treated as having no data, so
        // the page gets null.
        if (data == null || result.getResultCode() != -1) {
            data = null;
        }
        ClipData clipData = data != null ? data.getClipData() : null;
        ValueCallback<Uri[]> callback = activity.fileCallback;
        if (callback != null) {
            Uri[] uriArr;
            // A multi-select result arrives in ClipData and takes priority over getData. A single
            // pick with no URI gives null rather than an empty array.
            if (clipData != null) {
                uriArr = new Uri[clipData.getItemCount()];
                int i = 0;
                int count = uriArr.length;
                while (i < count) {
                    Uri itemAt = clipData.getItemAt(i).getUri();
                    itemAt.getClass();
                    uriArr[i] = itemAt;
                    i++;
                }
            } else if (data != null) {
                Uri uri = data.getData();
                uriArr = uri != null ? new Uri[]{uri} : null;
            } else {
                uriArr = null;
            }
            callback.onReceiveValue(uriArr);
        }
        // The callback is always cleared, even when no callback was pending, so it is answered at
        // most once.
        activity.fileCallback = null;
    }

    public static final ResultLauncher getResultLauncher(FeedbackActivity activity) {
        return activity.resultLauncher;
    }

    public static UnitValue handleBackPressed(FeedbackActivity activity, BackEvent event) {
        event.getClass();
        WebView webView = activity.web;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            webView = null;
        }
        // Back first walks the WebView's history and closes the screen only when there is no page
        // left to go back to.
        if (webView.canGoBack()) {
            WebView webView2 = activity.web;
            if (webView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                webView2 = null;
            }
            webView2.goBack();
        } else {
            activity.finish();
        }
        return UnitValue.INSTANCE;
    }

    public static UnitValue onExportDiagnostics(LicenseActions.LicenseEvent event) {
        event.getClass();
        return UnitValue.INSTANCE;
    }

    public static final String getLogScript() {
        return FEEDBACK_LOG_SCRIPT;
    }

    public static final ValueCallback<Uri[]> getFileCallback(FeedbackActivity activity) {
        return activity.fileCallback;
    }

    public static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        view.getClass();
        insets.getClass();
        // Padding covers both the system bars and the keyboard, because the decor no longer fits
        // system windows. The form's inputs therefore stay visible above the IME.
        Insets i = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
        i.getClass();
        view.setPadding(i.left, i.top, i.right, i.bottom);
        // The insets are consumed here, so child views get no further insets.
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean suggestion = getIntent().getBooleanExtra("suggestion", false);
        // Files left from an earlier session are removed before a new diagnostics export is
        // requested, so the bridge can only offer a log from this session. Only direct children
        // are deleted, and a null listing is ignored.
        File[] files = Companion.getFeedbackDir(this).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // A diagnostics export is requested only for bug reports. Suggestions attach no log, so
        // the script finds nothing in the directory.
        if (!suggestion) {
            LicenseActions.TriggerDispatcher.dispatchAction(this, "export_diagnostics", "true", event -> onExportDiagnostics((LicenseActions.LicenseEvent) event));
        }
        final WebView view = new WebView(this);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        view.addJavascriptInterface(new FeedbackBridge(), "PanesFeedback");
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.getClass();
                url.getClass();
                view.evaluateJavascript(FeedbackActivity.getLogScript(), null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.getClass();
                request.getClass();
                String host = request.getUrl().getHost();
                // The bare domain and any of its subdomains stay inside the WebView. A null host,
                // as with some non-hierarchical URIs, goes to an external app instead.
                if (host != null && (host.equals("feishu.cn") || StringHelpers.endsWith$default(host, ".feishu.cn", false, 2, null))) {
                    return false;
                }
                // Links outside the form open in an external app
                Context context = FeedbackActivity.this;
                // If no app can handle the link, the failure is caught and dropped. Returning true
                // still blocks the WebView from loading it.
                try {
                    Result.Companion companion = Result.Companion;
                    context.startActivity(new Intent("android.intent.action.VIEW", request.getUrl()));
                    Result.wrap(UnitValue.INSTANCE);
                } catch (Throwable th) {
                    Result.Companion companion = Result.Companion;
                    Result.wrap(ResultUtils.wrapFailure(th));
                }
                return true;
            }
        });
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                view.getClass();
                filePathCallback.getClass();
                fileChooserParams.getClass();
                // Only one chooser can be pending at a time. The WebView needs every callback
                // answered, even with null, before it will open another chooser, so a leftover
                // callback is cancelled first.
                ValueCallback<Uri[]> prev = FeedbackActivity.getFileCallback(FeedbackActivity.this);
                if (prev != null) {
                    prev.onReceiveValue(null);
                }
                FeedbackActivity.setFileCallback(FeedbackActivity.this, filePathCallback);
                final FeedbackActivity activity = FeedbackActivity.this;
                Object result;
                try {
                    Result.Companion companion = Result.Companion;
                    FeedbackActivity.getResultLauncher(activity)
                            .launch(new Intent("android.intent.action.GET_CONTENT")
                            .addCategory("android.intent.category.OPENABLE").setType("*/*")
                            .putExtra("android.intent.extra.MIME_TYPES",
                            new String[]{"video/*", "image/*", "text/plain"})
                            .putExtra("android.intent.extra.ALLOW_MULTIPLE", fileChooserParams.getMode() == 1));
                    result = Result.wrap(UnitValue.INSTANCE);
                } catch (Throwable th) {
                    Result.Companion companion = Result.Companion;
                    result = Result.wrap(ResultUtils.wrapFailure(th));
                }
                FeedbackActivity feedbackActivity = FeedbackActivity.this;
                // No picker could be launched: release the pending callback
                if (Result.exceptionOrNull(result) != null) {
                    FeedbackActivity.setFileCallback(feedbackActivity, null);
                    filePathCallback.onReceiveValue(null);
                }
                return true;
            }
        });
        this.web = view;
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(-1);
        WebView webView = this.web;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            webView = null;
        }
        layout.addView(webView);
        ViewClipping.setInsetsListener(layout, FeedbackActivity::applyInsets);
        setContentView(layout);
        OnBackPressedDispatcher onBackPressedDispatcher = getOnBackPressedDispatcher();
        onBackPressedDispatcher.getClass();
        BackPressedHelper.addCallback(onBackPressedDispatcher, this, false, event -> handleBackPressed(this, (BackEvent) event), 2, null);
        // Stored web data is cleared so the form starts without saved drafts or state from an
        // earlier visit.
        WebStorage.getInstance().deleteAllData();
        String versionInfo = BuildDescriptor.INSTANCE.getBuildDescription();
        // The Android release is appended only when the build description does not already mention
        // Android, case-sensitive, so it does not appear twice.
        if (!StringHelpers.contains$default(versionInfo, "Android", false, 2, null)) {
            versionInfo = versionInfo + " (Android " + Build.VERSION.RELEASE + ")";
        }
        WebView webView2 = this.web;
        if (webView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            webView2 = null;
        }
        // The device is sent as manufacturer and model separated by a space.
        webView2.loadUrl(Companion.buildFeedbackUrl("3.5.9 (264)", Build.MANUFACTURER + " " + Build.MODEL, versionInfo, suggestion));
    }

    @Override
    public void onDestroy() {
        // A still-pending chooser is answered with null so the page is not left waiting after the
        // activity goes away.
        ValueCallback<Uri[]> callback = this.fileCallback;
        WebView webView = null;
        if (callback != null) {
            callback.onReceiveValue(null);
        }
        WebView webView2 = this.web;
        if (webView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
        } else {
            webView = webView2;
        }
        webView.destroy();
        super.onDestroy();
    }

    public final class FeedbackBridge {
        public FeedbackBridge() {
        }

        public static boolean isVisibleFile(File f) {
            String name = f.getName();
            name.getClass();
            return !StringHelpers.startsWith$default(name, ".", false, 2, null);
        }

        // Returns the most recently modified feedback file as JSON with its name and text
        @JavascriptInterface
        public final String log() throws IOException, JSONException {
            File latest;
            // Names starting with a dot are skipped. A null listing, because the directory is
            // missing or unreadable, or an empty one makes this return null, which the page script
            // treats as no log and keeps polling.
            File[] files = FeedbackActivity.Companion.getFeedbackDir(FeedbackActivity.this).listFiles(FeedbackBridge::isVisibleFile);
            if (files != null) {
                File[] candidates = files;
                if (candidates.length == 0) {
                    latest = null;
                } else {
                    latest = candidates[0];
                    int lastIndex = ArrayUtils3.getLastIndex(candidates);
                    if (lastIndex != 0) {
                        long latestTime = latest.lastModified();
                        // This is a linear scan for the newest lastModified. On equal times the
                        // earlier entry in listing order wins, because only a strictly newer time
                        // replaces it.
                        if (1 <= lastIndex) {
                            int i = 1;
                            while (true) {
                                File file = candidates[i];
                                long fileTime = file.lastModified();
                                if (latestTime < fileTime) {
                                    latest = file;
                                    latestTime = fileTime;
                                }
                                if (i == lastIndex) {
                                    break;
                                }
                                i++;
                            }
                        }
                    }
                }
                File log = latest;
                if (log != null) {
                    // The whole file is read into memory and sent to the page as one JSON string
                    // with name and text keys. The page script parses this string with JSON.parse.
                    return new JSONObject().put("name", log.getName()).put("text", FileText.readText$default(log, null, 1, null)).toString();
                }
                return null;
            }
            return null;
        }
    }
}
