package app.garrabex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstallOptions;
import com.lody.virtual.remote.InstallResult;
import com.quanevik.hidemaster.R;

import app.ads.Logger;
import app.util.ToastUtils;

/**
 * Handed to the engine in the virtual process (HmApp's setAppRequestListener): when an app inside
 * the engine asks to install an APK or remove a package, the request is carried out in the engine
 * and the result toasted. The engine may call from any thread, so the toast is posted to the main
 * thread.
 */
public class GarraBexInstaller implements VirtualCore.AppRequestListener {

    public static final String TAG = GarraBexInstaller.class.getSimpleName();

    public final Context context;

    public GarraBexInstaller(Context context) {
        this.context = context;
    }

    @Override
    public void onRequestInstall(String path) {
        VirtualCore.get().installPackage(path, InstallOptions.makeOptions(false, false, InstallOptions.UpdateStrategy.TERMINATE_IF_EXIST), new VirtualCore.InstallCallback() {
            @Override
            public void onFinish(InstallResult installResult) {
                if (installResult.isSuccess) {
                    toast(context.getString(R.string.main_dialog_import_success));
                } else {
                    Logger.warn(TAG, installResult.error + " for " + path);
                    toast(context.getString(R.string.main_dialog_import_failed));
                }
            }
        });
    }

    @Override
    public void onRequestUninstall(String pkg) {
        toast(VirtualCore.get().uninstallPackage(pkg) ? "应用已移除" : "该应用未导入");
    }

    private void toast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(message);
            }
        });
    }
}
