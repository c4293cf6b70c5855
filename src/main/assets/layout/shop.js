// Shared by the shop pages: the page's data is put in by the game in place of its ./json or ./_json script tag.
function param(name) {
	var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search || location.href);
	return m ? decodeURIComponent(m[1]) : null;
}
function esc(s) {
	return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}
function flags(list) {
	var html = '';
	for (var i = 0; list && i < list.length; i++) html += '<span class="flag ' + list[i] + '">' + esc(list[i].toUpperCase()) + '</span>';
	return html;
}
function has(list, flag) {
	for (var i = 0; list && i < list.length; i++) if (list[i] == flag) return true;
	return false;
}
function price(coupon, original) {
	return '<span class="price">' + (original && original != coupon ? '<span class="org">' + original + '</span>' : '') + coupon + ' coupons</span>';
}
function jacket(item) {
	return '<img class="jacket" src="' + esc(item.local_image_thumb_url) + '" onerror="this.onerror=null;this.src=\'' + esc(item.image_thumb_url) + '\'">';
}
// The detail of one premium song: preview and buy, or play once bought.
function premiumDetail(item, no) {
	var html = jacket(item) + '<h3>' + item.track_nm + '</h3><p>' + item.artist_nm + flags(item.flags) + '</p>';
	if (has(item.flags, 'purchased')) {
		html += '<p>Purchased.</p><a class="btn buy" href="tapsonicapp://play_premium">Play</a>';
	} else {
		html += '<p>' + price(item.coupon, item.original_coupon) + '</p>'
			+ '<a class="btn" href="tapsonicapp://listen_premium?tiid=' + item.tiid + '">Preview</a>'
			+ '<a class="btn buy" href="tapsonicapp://buy_premium?slid=' + item.slid + '&tiid=' + item.tiid + '&no=' + no + '">Buy</a>';
	}
	return html;
}
function premiumComplete(item) {
	return jacket(item) + '<h3>' + item.track_nm + '</h3><p>' + item.artist_nm + '</p><p>Bought: it is in your song list now.</p>'
		+ '<a class="btn buy" href="tapsonicapp://play_premium">Play</a><a class="btn" href="tapsonicapp://goShop">Back to the shop</a>';
}
function pointList(data) {
	var html = '<h3>Coupons</h3>';
	for (var i = 0; i < data.point.length; i++) {
		html += '<div class="row">' + data.point[i] + (data.point_plus[i] ? ' + ' + data.point_plus[i] : '') + ' coupons'
			+ '<a class="btn buy" style="float:right" href="' + data.url + data.item_no[i] + '">' + data.price[i] + '</a></div>';
	}
	return html;
}
function ready() {
	location.href = 'tapsonicapp://ready';
}
