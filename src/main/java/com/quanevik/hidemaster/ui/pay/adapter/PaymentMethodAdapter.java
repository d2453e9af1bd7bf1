/*
 * Binds each SettingBean into an item_payment_method row: its type is used directly as the icon's
 * drawable resource, its title as the label, and isEnabled as the radio button's checked state.
 */
package com.quanevik.hidemaster.ui.pay.adapter;

import androidx.annotation.Nullable;

import app.pay.model.SettingBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanevik.hidemaster.R;

import java.util.List;

public class PaymentMethodAdapter extends BaseQuickAdapter<SettingBean, BaseViewHolder> {

    public PaymentMethodAdapter(@Nullable List<SettingBean> data) {
        super(R.layout.item_payment_method, data);
    }

    @Override
    public void convert(BaseViewHolder helper, SettingBean item) {

        helper.setImageResource(R.id.payment_method_iv, item.getType());
        helper.setText(R.id.payment_method_tv, item.getTitle());
        helper.setChecked(R.id.payment_method_rb, item.isEnabled());
    }

}
