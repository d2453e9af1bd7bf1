/*
 * Binds each PayTypeBean into a price row of the item_pay_type layout. The row's two labels are
 * fixed strings; the price line is one styled string that shows a struck-through original price
 * before the current price when the original is higher, and the selected flag switches the row
 * background and the check icon.
 */
package com.quanevik.hidemaster.ui.pay.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanevik.hidemaster.R;
import com.quanevik.hidemaster.ui.pay.bean.PayTypeBean;

import java.util.List;

public class PayTypeAdapter extends BaseQuickAdapter<PayTypeBean, BaseViewHolder> {

    public PayTypeAdapter(@Nullable List<PayTypeBean> data) {
        super(R.layout.item_pay_type, data);
    }

    @Override
    public void convert(BaseViewHolder helper, PayTypeBean item) {

        float originPrice = item.getOriginalPrice();
        float showPrice = item.getPrice();
        String showPriceStr = String.valueOf(showPrice);
        // The original price is shown only when it exceeds the current price; otherwise it is an
        // empty string and the spans over it cover nothing.
        String originPriceStr = originPrice > showPrice ? "￥" + originPrice : "";

        ((TextView) helper.getView(R.id.pay_type_tv)).setText(R.string.buy_vip);

        ((TextView) helper.getView(R.id.offer_tips_tv)).setText(R.string.limited_time_special);

        String priceStr = originPriceStr + " ￥" + showPriceStr;

        SpannableString spannableString = new SpannableString(priceStr);

        // Example: original 30.0 and current 18.0 give "￥30.0 ￥18.0" (11 chars); this span sets
        // 0..7, i.e. "￥30.0 ￥", to 13dp, the next one colors 5..11, and the strikethrough covers
        // 0..5. With no discount the text is " ￥18.0" and the 13dp span covers just " ￥".
        spannableString.setSpan(new AbsoluteSizeSpan(13, true), 0,
                originPriceStr.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorTextDefault)), originPriceStr.length(),
                priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //删除线
        spannableString.setSpan(new StrikethroughSpan(), 0, originPriceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new AbsoluteSizeSpan(13, true), priceStr.length() - 0,
                priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPay)), priceStr.length() - 0,
                priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        helper.setText(R.id.price_tv, spannableString);

        // Background and check icon are both set in each branch, so a recycled row never keeps the
        // previous item's selection look.
        if (item.isSelected()) {
            helper.getView(R.id.pay_rl).setBackgroundResource(R.drawable.bg_gold_solid);
            helper.getView(R.id.selected_iv).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.pay_rl).setBackgroundResource(R.drawable.bg_gold_stroke);
            helper.getView(R.id.selected_iv).setVisibility(View.GONE);
        }
    }
}
