/*
 * Binds each installed-app entry to a row by showing the app's icon and label.
 */
package app.ui.list;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quanevik.hidemaster.R;

import adapter.BaseRecyclerAdapter;
import app.info.AppInfo;

import java.util.List;

public class AppListAdapter extends BaseRecyclerAdapter {

    public AppListAdapter(List<AppInfo> datas, int layoutId) {
        super(datas, layoutId);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        ImageView icon = holder.getView(R.id.iv_app_icon);
        TextView name = holder.getView(R.id.tv_app_name);
        // The list given to the constructor must hold AppInfo objects, since each element is cast
        // here, and the row layout must contain the iv_app_icon and tv_app_name views.
        AppInfo app = (AppInfo) data.get(position);
        icon.setImageDrawable(app.getIcon());
        name.setText(app.getLabel());
    }
}
