/*
 * Lets the user pick an installed app from a searchable four-column grid, stores the choice in a
 * bound WorkService and finishes with RESULT_OK. onCreate binds the service and builds the views
 * with the refresh spinner on. When onServiceReady fires, the service callback fills allApps,
 * refreshes the adapter and winds the spinner down. Typing rebuilds filteredApps from allApps and
 * puts it in the adapter, and clicks are resolved against whatever list the adapter then holds.
 */
package com.quanevik.hidemaster.ui.app.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.BaseRecyclerAdapter;
import app.info.AppInfo;
import app.ui.list.AppListAdapter;
import app.util.CollectionUtils;
import app.share.ShareHelper;
import config.AppConfig;

import com.quanevik.hidemaster.R;
import com.quanevik.hidemaster.base.BaseWorkServiceActivity;
import com.quanevik.hidemaster.service.WorkService;

import java.util.ArrayList;
import java.util.List;

/**
 * App Picker Activity
 */

public class AppPickActivity extends BaseWorkServiceActivity {
	/**
	 * Holds the position of the last tapped item, recorded before selection runs.
	 */
	public int pendingPosition = -1;
	public BaseRecyclerAdapter adapter;
	/**
	 * This is the master list, appended to by the service callback. filteredApps holds the current
	 * search result handed to the adapter.
	 */
	public List<AppInfo> allApps = new ArrayList<>();
	public List<AppInfo> filteredApps = new ArrayList<>();

	/**
	 * 添加快速搜索
	 */
	private void addSearchListener(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The list is rebuilt from scratch on each change, so every search filters the
				// full list rather than the previous result.
				filteredApps.clear();
				// 搜索内容为空时显示全部应用
				if (TextUtils.isEmpty(s)) {
					filteredApps.addAll(allApps);
				} else {
					String keyword = s.toString();
					List<AppInfo> list = filterAppsByName(allApps, keyword);
					filteredApps.addAll(list);
				}
				if (adapter == null) {
					return;
				}
				// After this call, click positions refer to the filtered list instead of the full
				// one.
				adapter.setNewData(filteredApps);
			}
		});
	}

	/**
	 * 设置Title
	 */
	private void setupTitle() {
		setTitleText(getString(R.string.app_list));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_pick);
		// 绑定后台处理作业
		bindWorkService();
		setupTitle();
		setupViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 解绑后台处理作业
		unbindWorkService();
	}

	/**
	 * 初始化视图内容
	 */
	private void setupViews() {
		// 查询框
		addSearchListener(findView(R.id.et_search_app));
		// 应用列表
		RecyclerView recyclerView = findView(R.id.rv_app_list);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
		// The adapter starts on allApps itself, so entries appended in onAppListReady appear after
		// notifyDataSetChanged without a new list.
		adapter = new AppListAdapter(allApps, R.layout.item_pick_app_info);
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				pendingPosition = position;
				selectAppAndReturn(position);
			}
		});
		recyclerView.setAdapter(adapter);
		final SwipeRefreshLayout refreshLayout = findView(R.id.srl_app);
		// The spinner starts on; only stopRefreshAnimation turns it off, once the app list
		// arrives.
		refreshLayout.setRefreshing(true);
	}

	/**
	 * 根据名称过滤
	 */
	private List<AppInfo> filterAppsByName(List<AppInfo> list, String keyword) {
		List<AppInfo> newList = new ArrayList<>();
		for (AppInfo appInfo : list) {
			String label = appInfo.getLabel();
			// Matching ignores case by comparing both upper and lower forms; for example, the
			// keyword "cam" matches the label "Camera".
			if (label.toUpperCase().contains(keyword.toUpperCase()) || label.toLowerCase().contains(keyword.toLowerCase())) {
				newList.add(appInfo);
			}
		}
		return newList;
	}

	private void selectAppAndReturn(int position) {
		WorkService workService = getWorkService();
		if (workService == null) {
			return;
		}
		if (adapter == null) {
			return;
		}
		// The list is read back from the adapter, so the position matches the grid as currently
		// shown, possibly filtered.
		List<AppInfo> data = (List<AppInfo>) adapter.getData();
		if (CollectionUtils.isEmpty(data)) {
			return;
		}
		// Out-of-range positions return quietly and the screen stays open.
		if (position < 0 || position >= data.size()) {
			return;
		}
		AppInfo appInfo = data.get(position);
		// When the dialog is shown, selection stops here and the activity stays open.
		if (showArm64InstallDialog(appInfo, getString(R.string.need_install_64bit))) {
			return;
		}
		// The result intent carries no data, so the caller gets the chosen app through the
		// service.
		workService.setCurrentApp(appInfo);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 停止刷新动画
	 */
	private void stopRefreshAnimation() {
		final SwipeRefreshLayout refreshLayout = findView(R.id.srl_app);
		// This runs in two 500 ms steps: the spinner hides first, then pull-to-refresh is disabled
		// 500 ms later, so the list cannot be refreshed again.
		runDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
				runDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setEnabled(false);
					}
				}, 500L);
			}
		}, 500L);
	}

	@Override
	public void onServiceReady() {
		// 加载App应用
		getWorkService().setAppListCallback(new WorkService.AppListCallback() {
			@Override
			public void onAppListReady(List<AppInfo> appInfoList) {
				// Entries are appended, so each delivery adds to whatever allApps already holds.
				allApps.addAll(appInfoList);
				adapter.notifyDataSetChanged();
				stopRefreshAnimation();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			ShareHelper.isAppInstalled(getApplicationContext(), AppConfig.EXTENDS_PACKAGE_NAME);
		}
	}
}
