package co.kr.tortara.tapsonic;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.json.JsonException;
import co.kr.tortara.json.JsonObject;
import co.kr.tortara.tapsonic.ShopItemSorter.ShopItem;
import co.kr.tortara.tapsonic.ShopItemSorter.SortTabs;
import co.kr.tortara.util.SharedHolder;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Row of the premium song list in the popup shop. It shows one of the sort-tab header, a section
 * title, the empty "MY PREMIUM" placeholder or a song, picked by the bound ShopItem.
 */
public class PopupShopListCell extends RelativeLayout {

	Context context = null;
	Application application = null;
	AssetManager assetManager = null;

	private LinearLayout tabLayout = null;
	private TextView sectionText = null;
	private TextView emptyText = null;
	private RelativeLayout bodyLayout = null;

	private ImageView albumImage = null;
	private ImageView purchasedImage = null;
	private ImageView newImage = null;
	private ImageView hotImage = null;
	private View priceLayout = null;
	private TextView titleText = null;
	private TextView artistText = null;
	private TextView couponText = null;
	private TextView orgCouponText = null;

	private ImageView[] tabIcons = null;
	private TextView[] tabLabels = null;

	public PopupShopListCell(Context context, Application application, AssetManager assetManager) {
		super(context);

		final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.popup_shop_list, this);

		this.context = context;
		this.application = application;
		this.assetManager = assetManager;

		tabLayout = (LinearLayout) findViewById(R.id.ShopListTab);
		sectionText = (TextView) findViewById(R.id.ShopListSection);
		emptyText = (TextView) findViewById(R.id.ShopListEmpty);
		bodyLayout = (RelativeLayout) findViewById(R.id.ShopListBody);

		albumImage = (ImageView) findViewById(R.id.ShopListAlbum);
		purchasedImage = (ImageView) findViewById(R.id.ShopListPurchased);
		newImage = (ImageView) findViewById(R.id.ShopListNew);
		hotImage = (ImageView) findViewById(R.id.ShopListHot);
		priceLayout = findViewById(R.id.ShopListPrice);
		titleText = (TextView) findViewById(R.id.ShopListTitle);
		artistText = (TextView) findViewById(R.id.ShopListArtist);
		couponText = (TextView) findViewById(R.id.ShopListCoupon);
		orgCouponText = (TextView) findViewById(R.id.ShopListOrgCoupon);

		tabIcons = new ImageView[] { (ImageView) findViewById(R.id.ShopTabListSort0), (ImageView) findViewById(R.id.ShopTabListSort1),
				(ImageView) findViewById(R.id.ShopTabListSort2) };
		tabLabels = new TextView[] { (TextView) findViewById(R.id.ShopTextListSort0), (TextView) findViewById(R.id.ShopTextListSort1),
				(TextView) findViewById(R.id.ShopTextListSort2) };
	}

	/**
	 * Shows the given list item in this cell. Every part is hidden first, so a reused cell shows
	 * only the part of the new item.
	 */
	public void setInfo(ShopItem item) {
		tabLayout.setVisibility(View.GONE);
		sectionText.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
		bodyLayout.setVisibility(View.GONE);

		if (item.isHeader()) {
			tabLayout.setVisibility(View.VISIBLE);
			SortTabs sortTabs = item.section;
			for (int i = 0; i < tabIcons.length; ++i) {
				SortTabs.TabLabel tab = sortTabs.tabs[i];
				tabLabels[i].setText(tab.text != null ? tab.text : "");
				// color holds the sort direction of the tab: 0 the first order, 1 the reversed one.
				SortTabs.IconPair icons = sortTabs.iconPairs[tab.color == 1 ? 1 : 0];
				tabIcons[i].setImageResource(i == sortTabs.selectedIndex ? icons.pressedIcon : icons.normalIcon);
				// The tab listener reads the tabs back from the tag.
				tabIcons[i].setTag(sortTabs);
			}
		} else if (item.isSection()) {
			sectionText.setVisibility(View.VISIBLE);
			sectionText.setText(item.caption);
			sectionText.setTextColor(item.captionColor);
		} else if (item.isPlaceholder) {
			emptyText.setVisibility(View.VISIBLE);
			JsonObject locale = AppHolder.getInstance().stringTable;
			try {
				emptyText.setText(locale.getString("POPUP_SHOP_NO_PURCHASED_MUSIC"));
			} catch (JsonException e) {
			}
		} else {
			bodyLayout.setVisibility(View.VISIBLE);
			titleText.setText(item.songTitle);
			artistText.setText(item.albumName);
			// owned is the shop badge of a song not looked at yet; the shop page shows it as "new".
			newImage.setVisibility(item.owned ? View.VISIBLE : View.GONE);
			hotImage.setVisibility(item.isAdult ? View.VISIBLE : View.GONE);

			// premium marks a song already bought: no price, the premium mark instead.
			if (item.premium) {
				purchasedImage.setVisibility(View.VISIBLE);
				priceLayout.setVisibility(View.INVISIBLE);
			} else {
				purchasedImage.setVisibility(View.INVISIBLE);
				priceLayout.setVisibility(View.VISIBLE);
				couponText.setText(Integer.toString(item.playCount));
				// releaseDate holds the coupon price before the sale.
				if (item.releaseDate != null && !item.releaseDate.equals(Integer.toString(item.playCount))) {
					orgCouponText.setVisibility(View.VISIBLE);
					orgCouponText.setText(item.releaseDate);
				} else {
					orgCouponText.setVisibility(View.GONE);
				}
			}

			// The bundled thumbnail first, then the thumbnail URL (albumTitle).
			try {
				BufferedInputStream buf = new BufferedInputStream(assetManager.open("thumbnails/" + item.productId + ".jpg"));
				Bitmap bitmap = BitmapFactory.decodeStream(buf);
				albumImage.setImageBitmap(bitmap);
				buf.close();
			} catch (IOException e) {
				albumImage.setImageResource(R.drawable.album_default);
				SharedHolder.getInstance().store.loadImage(item.albumTitle, albumImage);
			}
		}
	}

	/**
	 * Listener pair n goes to sort tab n.
	 */
	public void setTabListener(OnClickListener onClickListener0, OnTouchListener onTouchListener0,
							   OnClickListener onClickListener1, OnTouchListener onTouchListener1,
							   OnClickListener onClickListener2, OnTouchListener onTouchListener2) {
		tabIcons[0].setOnClickListener(onClickListener0);
		tabIcons[0].setOnTouchListener(onTouchListener0);

		tabIcons[1].setOnClickListener(onClickListener1);
		tabIcons[1].setOnTouchListener(onTouchListener1);

		tabIcons[2].setOnClickListener(onClickListener2);
		tabIcons[2].setOnTouchListener(onTouchListener2);
	}
}
