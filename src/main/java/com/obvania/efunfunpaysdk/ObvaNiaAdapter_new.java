/*
 * Supplies grid rows for a list of product titles and prices. Each row is inflated from a layout
 * looked up by name, sized from the stored screen dimensions and filled with one title and one
 * formatted price.
 */
package com.obvania.efunfunpaysdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Google Play商品表格：每格显示商品名和价格，格高按屏幕大小
 */
public class ObvaNiaAdapter_new extends BaseAdapter {

	private Context context;
	private String[] titles;
	private String[] prices;
	/**
	 * Only the comparison of the two sizes and the chosen fraction matter; values changed through
	 * the setters apply only to rows built afterwards.
	 */
	private int screenH;
	private int screenW;

	public ObvaNiaAdapter_new(Context context, String[] titles, String[] prices, int screenH, int screenW) {
		this.context = context;
		this.titles = titles;
		this.prices = prices;
		this.screenH = screenH;
		this.screenW = screenW;
	}

	public void setScreenH(int screenH) {
		this.screenH = screenH;
	}

	public void setScreenW(int screenW) {
		this.screenW = screenW;
	}

	@Override
	public int getCount() {
		// The row count follows titles alone, so prices needs at least as many entries, or getView
		// throws for the extra positions.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows skip inflation but still get their height and texts reset below. For
		// example, 1920×1080 gives 1080/5 = 216 px, 1080×1920 gives 1080/4 = 270 px, and equal
		// sides take the width branch.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getId("velrito_googlepay_item", "layout"), parent, false);
		}
		// 横屏格高为屏幕高的1/5，竖屏为屏幕宽的1/4
		convertView.getLayoutParams().height = screenW > screenH ? screenH / 5 : screenW / 4;
		((TextView) convertView.findViewById(getId("eff_pay_item_title", "id"))).setText(titles[position]);
		((TextView) convertView.findViewById(getId("eff_pay_item_price", "id"))).setText(
				context.getString(getId("eff_pay_price_usd", "string"), prices[position]));
		return convertView;
	}

	private int getId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
