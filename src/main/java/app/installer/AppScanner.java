/*
 * Lists the user-installed apps on the device off the main thread and reports them one at a time,
 * then as a whole, on the thread that owns handler. The scan runs on a named executor. For each
 * installed application it skips this app and any package in bankPackages, keeps non-system apps,
 * and posts onAppFound for each kept app. At the end it posts onScanFinished with the full list.
 * shutdown drops pending callbacks and interrupts a running scan.
 */
package app.installer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;

import app.async.TaskExecutorFactory;
import app.info.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class AppScanner {
    public ExecutorService executor = TaskExecutorFactory.newBuilder().name("aig").build();
    /**
     * new Handler() binds to the Looper of the thread that constructs AppScanner, so that thread
     * must have one; every callback runs there.
     */
    public Handler handler = new Handler();
    public List<String> systemPackages = Arrays.asList("com.xunmeng.pinduoduo", "com.xunmeng.merchant", "com.umeng.plus.android", "com.alibaba.android.rimet");
    /**
     * Packages left out of scan results through matchesBankPackage.
     */
    public List<String> bankPackages = Arrays.asList("com.cmbchina.zhaodai", "com.uobchina.dbank", "cn.com.hsbc.hsbcchina", "com.ccb.companybank", "com.baixin.mobilebank", "com.yt.sz.szbank", "com.hundsun.mobile.hsbrowsertest", "cn.com.lzb.mobilebank.per", "com.wefax.nbank", "com.guilinbank.mobilebank", "com.nxy.sc", "com.rytong.bankbj", "com.csii.jsbank.zxyh", "cn.com.shbank.mper", "com.chinatelecom.bestpayclient", "cmb.pb", "com.cmbchina.ccd.pluto.cmbActivity", "com.android.bankabc", "com.zhangdan.app", "cn.com.spdb.mobilebank.per", "com.lakala.android", "com.icbc.wapc", "com.forms", "com.example.zsgs", "com.shinhan.global.cn.bank", "com.pmp.ppmoney", "cn.com.cmbc.newmbank", "com.pingan.paces.ccms", "com.ecitic.bank.mobile", "com.spdbccc.app", "com.cib.cibmb", "com.webank.wemoney", "com.cgbchina.xpt", "cn.jsb.china", "com.yitong.gansu.mobilebank", "com.cib.xyk", "com.citiccard.mobilebank", "com.hexin.android.bank", "com.csii.zybk.ui", "cn.com.bsb.mbank", "com.jxnxs.mobile.bank", "com.mybank.android.phone", "com.eg.android.AlipayGphone", "com.yitong.mbank.psbc", "com.icbc.emallmobile", "com.bankcomm.Bankcomm", "com.chinamworld.bocmbci", "com.icbc.elife", "com.chinamworld.main", "com.icbc.im", "com.icbc", "com.quanevik.hidemaster.extends64");

    /**
     * A linear scan with exact string equality, so a package only sharing a prefix with an entry
     * is not excluded.
     */
    private boolean matchesBankPackage(String packageName) {
        for (String pkg : this.bankPackages) {
            if (pkg.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public interface ScanCallback {
        void onAppFound(AppInfo appInfo);

        void onScanFinished(List<AppInfo> list);
    }

    public void scanInstalledApps(final Context context, final ScanCallback scanCallback) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                List<AppInfo> apps = new ArrayList<>();
                Iterator<ApplicationInfo> it = context.getPackageManager().getInstalledApplications(0).iterator();
                while (it.hasNext()) {
                    AppInfo appInfo = AppInfo.fromApplicationInfo(context, it.next());
                    // this app itself and the listed packages are skipped
                    if (context.getPackageName().equals(appInfo.getPackageName()) || matchesBankPackage(appInfo.getPackageName())) {
                        continue;
                    }
                    // System apps are dropped here, after the exclusion check.
                    if (!appInfo.isSystemApp()) {
                        apps.add(appInfo);
                        // Each kept app is posted separately, so the callback thread sees results
                        // as they arrive.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                scanCallback.onAppFound(appInfo);
                            }
                        });
                    }
                    // Thread.interrupted clears the flag while checking it. shutdownNow sets that
                    // flag, so the loop ends after the current app and still reaches the
                    // onScanFinished post with the apps found so far.
                    if (Thread.interrupted()) {
                        break;
                    }
                }
                // apps is fully built before this post, so the callback receives the final list;
                // the same list object is handed over.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scanCallback.onScanFinished(apps);
                    }
                });
            }
        });
    }

    public void shutdown() {
        // A null token removes every pending callback and message of this handler.
        this.handler.removeCallbacksAndMessages(null);
        this.executor.shutdownNow();
    }
}
