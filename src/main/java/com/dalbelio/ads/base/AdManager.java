package com.dalbelio.ads.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dalbelio.admob.AdMobAppOpen;
import com.dalbelio.doodleeverything.Game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import plain.adnetwork.AdFormat;
import plain.adnetwork.AdView;
import plain.adnetwork.FullScreenAd;
import plain.adnetwork.PlainAds;

/**
 * Serves the game's ads: interstitial, rewarded, offer wall, banner and MREC from the max* units,
 * the collapsible banner from admobCollapsibleId, and app open ads through AdMobAppOpen when the
 * adMobAppOpen unit is set (else from maxAppOpenAdUnit). Everything it learns reaches the game
 * through the callbacks registered by id in init. Queries may come from any thread; view work
 * runs on the UI thread.
 */
public class AdManager implements IAdsManager {
	private static final String TAG = "AdManager";

	// Callback ids, as GameService.initAdsSystem registers them.
	static final int CB_CHECK_BONUS = 1;
	static final int CB_MUSIC_SETTING = 2;
	static final int CB_REWARD_END = 3;
	static final int CB_INTERSTITIAL_END = 4;
	static final int CB_APP_OPEN_END = 5;
	static final int CB_MUSIC_OFF = 6;
	static final int CB_AD_EVENT = 7;
	static final int CB_AD_REVENUE = 8;
	static final int CB_BANNER_SHOWN = 10;
	static final int CB_MREC_SHOWN = 11;
	static final int CB_AD_EVENT_EXT = 12;

	static final String OFFER_PLACEMENT = "offerwall";
	/** Length of animateIn/animateOut; GameService.onCloseMrec waits as long before its notice. */
	static final int ANIM_MS = 300;

	private Activity m_activity;
	private Map m_params;
	private Map m_callbacks;
	private float m_density = 1;

	private FullScreenAd m_interstitial;
	private FullScreenAd m_reward;
	private FullScreenAd m_offer;
	private FullScreenAd m_appOpen;
	private volatile FullScreenAd m_onScreen;
	private IAdmobAppOpen m_adMobAppOpen;
	private Slot m_banner;
	private Slot m_mrec;
	private Slot m_collapsible;

	private volatile boolean m_consent = true;
	private volatile int m_points = 0;
	private volatile boolean m_rewarded = false;
	private volatile boolean m_offerDone = false;
	private volatile String m_rewardKey = "";
	private final List<String> m_rewards = Collections.synchronizedList(new ArrayList<String>());

	private volatile boolean m_appOpenShowing = false;
	private volatile boolean m_appOpenMusicOff = false;
	private volatile String m_appOpenPlacement = "";

	private final Map<String, Long> m_loadStart = new ConcurrentHashMap<>();
	private final Map<String, Float> m_loadTime = new ConcurrentHashMap<>();
	private final Map<String, String> m_lastError = new ConcurrentHashMap<>();
	private final Map<String, Integer> m_lastErrorCode = new ConcurrentHashMap<>();

	public AdManager() {
	}

	@Override
	public void init(Activity activity, Map params, Map callbacks) {
		m_activity = activity;
		m_params = params;
		m_callbacks = callbacks;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		m_density = dm.density;
		m_consent = !"false".equals(param("consent"));
		PlainAds.setHasUserConsent(m_consent);

		FullScreenListener listener = new FullScreenListener();
		m_interstitial = fullScreen(param("maxInterstitialAdUnit"), AdFormat.INTERSTITIAL, listener);
		m_reward = fullScreen(param("maxRewarderAdUnit"), AdFormat.REWARDED, listener);
		m_offer = fullScreen(param("maxRewarderAdUnit"), AdFormat.OFFERWALL, listener);
		// A leaderboard banner where the screen is wide enough for one.
		AdFormat bannerFormat = dm.widthPixels / dm.density >= AdFormat.LEADER.widthDp ? AdFormat.LEADER : AdFormat.BANNER;
		m_banner = new Slot("BANNER", bannerFormat, param("maxBannerAdUnit"), CB_BANNER_SHOWN, param("bannerViewId"), param("bannerBkgViewId"));
		m_mrec = new Slot("MREC", AdFormat.MREC, param("maxMRECAdUnit"), CB_MREC_SHOWN, param("mrecViewId"), param("mrecBkgViewId"));
		m_collapsible = new Slot("COLLAPSIBLE", AdFormat.BANNER, param("admobCollapsibleId"), 0, param("collapsibleBannerViewId"), "");

		if (!param("adMobAppOpen").isEmpty()) {
			m_adMobAppOpen = new AdMobAppOpen();
			m_adMobAppOpen.init(activity, this, param("adMobAppOpen"));
		} else if (!param("maxAppOpenAdUnit").isEmpty()) {
			m_appOpen = fullScreen(param("maxAppOpenAdUnit"), AdFormat.APP_OPEN, listener);
		}
		beginLoadAds();
	}

	private String param(String key) {
		Object value = m_params == null ? null : m_params.get(key);
		return value == null ? "" : value.toString();
	}

	private FullScreenAd fullScreen(String unit, AdFormat format, FullScreenListener listener) {
		FullScreenAd ad = new FullScreenAd(unit, format, m_activity);
		ad.setListener(listener);
		return ad;
	}

	private void ui(Runnable r) {
		m_activity.runOnUiThread(r);
	}

	private int px(int dp) {
		return Math.round(dp * m_density);
	}

	/** Starts a load of every ad that is neither loaded nor on screen. */
	@Override
	public void beginLoadAds() {
		ui(() -> {
			for (FullScreenAd ad : new FullScreenAd[] { m_interstitial, m_reward, m_offer, m_appOpen })
				if (ad != null && !ad.isReady() && ad != m_onScreen)
					load(ad);
			if (!m_banner.loaded)
				m_banner.load();
			if (!m_mrec.loaded)
				m_mrec.load();
		});
	}

	private void load(FullScreenAd ad) {
		m_loadStart.put(ad.getUnitId(), System.currentTimeMillis());
		ad.load();
	}

	// ---- callbacks and events

	private IAdsManagerCallback cb(int id) {
		return m_callbacks == null ? null : (IAdsManagerCallback) m_callbacks.get(id);
	}

	private void callback(int id, String par) {
		IAdsManagerCallback c = cb(id);
		if (c != null)
			c.callback(par);
	}

	/** An ad event goes to analytics (7) and to the engine (12). */
	private void event(String name, Map<String, Object> params) {
		IAdsManagerCallback c = cb(CB_AD_EVENT);
		if (c != null)
			c.callback(name, params);
		c = cb(CB_AD_EVENT_EXT);
		if (c != null)
			c.callback(name, params);
	}

	private static Map<String, Object> info(String adType, String network, String placement, String unit) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("AdType", adType);
		data.put("Network", network);
		data.put("Placement", placement);
		data.put("AdUnit", unit);
		return data;
	}

	/**
	 * AdMobAppOpen's events (id 7) also reach the engine. While an app open show is running, the
	 * next load result or a failed show ends it: AdMobAppOpen starts a new load right after its ad
	 * is dismissed.
	 */
	@Override
	public void notify(int id, String par) {
		callback(id, par);
		if (id != CB_AD_EVENT)
			return;
		IAdsManagerCallback c = cb(CB_AD_EVENT_EXT);
		if (c != null)
			c.callback(par, info("APPOPEN", "ADMOB", m_appOpenPlacement, param("adMobAppOpen")));
		if (m_appOpenShowing && (par.endsWith("_load") || par.endsWith("_load_error") || par.endsWith("_want_to_show_error")))
			endAppOpen();
	}

	/** Ad revenue (id 8) goes to analytics and, as "ad_revenue", to the engine. */
	@Override
	public void notify(int id, Map param) {
		IAdsManagerCallback c = cb(id);
		if (c != null)
			c.callback(param);
		if (id != CB_AD_REVENUE)
			return;
		c = cb(CB_AD_EVENT_EXT);
		if (c != null)
			c.callback("ad_revenue", param);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No network here returns through activity results.
	}

	// ---- load time and errors, by unit id

	private void loaded(String unit) {
		Long start = m_loadStart.remove(unit);
		if (start != null)
			m_loadTime.put(unit, (System.currentTimeMillis() - start) / 1000.0f);
	}

	private void failed(String unit, int code, String message) {
		Log.d(TAG, "ad error " + unit + ": " + code + " " + message);
		m_loadStart.remove(unit);
		m_lastError.put(unit, message);
		m_lastErrorCode.put(unit, code);
	}

	/** Seconds the last successful load of the unit took; 0 before one. */
	@Override
	public float getLoadTime(String unitId) {
		if (m_adMobAppOpen != null && unitId.equals(param("adMobAppOpen")))
			return m_adMobAppOpen.getLoadTime();
		Float t = m_loadTime.get(unitId);
		return t == null ? 0 : t;
	}

	/** The unit's last error message; "" when it has had none. */
	@Override
	public String getLastError(String unitId) {
		String e = m_lastError.get(unitId);
		return e == null ? "" : e;
	}

	/** The unit's last error code; 0 when it has had none. */
	@Override
	public int getLastErrorCode(String unitId) {
		Integer e = m_lastErrorCode.get(unitId);
		return e == null ? 0 : e;
	}

	@Override
	public String getPlatformName() {
		return PlainAds.NAME;
	}

	// ---- full-screen ads

	private class FullScreenListener implements FullScreenAd.Listener {
		private String name(FullScreenAd ad) {
			return ad.getFormat().name().toLowerCase();
		}

		private Map<String, Object> info(FullScreenAd ad) {
			return AdManager.info(ad.getFormat().name(), PlainAds.NAME, ad.getPlacement(), ad.getUnitId());
		}

		@Override
		public void onAdLoaded(FullScreenAd ad) {
			loaded(ad.getUnitId());
			event(name(ad) + "_load", info(ad));
		}

		@Override
		public void onAdLoadFailed(FullScreenAd ad, int code, String message) {
			failed(ad.getUnitId(), code, message);
			event(name(ad) + "_load_error", info(ad));
		}

		@Override
		public void onAdDisplayed(FullScreenAd ad) {
			m_onScreen = ad;
			callback(CB_MUSIC_OFF, "");
			event(name(ad) + "_show", info(ad));
		}

		@Override
		public void onAdDisplayFailed(FullScreenAd ad, String placement, int code, String message) {
			failed(ad.getUnitId(), code, message);
			Map<String, Object> data = info(ad);
			data.put("Placement", placement);
			event(name(ad) + "_show_error", data);
			ended(ad, placement);
		}

		@Override
		public void onAdRevenuePaid(FullScreenAd ad, double revenue) {
			Map<String, Object> data = info(ad);
			data.put("Revenue", revenue);
			AdManager.this.notify(CB_AD_REVENUE, data);
		}

		@Override
		public void onUserRewarded(FullScreenAd ad, String label, int amount) {
			if (ad.getFormat() == AdFormat.OFFERWALL) {
				m_points += amount;
				m_offerDone = true;
			} else {
				m_rewarded = true;
			}
			m_rewards.add(ad.getPlacement() + " " + m_rewardKey + ": " + amount + " " + label);
			event(name(ad) + "_reward", info(ad));
		}

		@Override
		public void onAdHidden(FullScreenAd ad) {
			m_onScreen = null;
			event(name(ad) + "_hidden", info(ad));
			callback(CB_MUSIC_SETTING, "");
			ended(ad, ad.getPlacement());
			load(ad);
		}
	}

	/**
	 * The game hears the end of every show, shown or not: the reward end carries the placement
	 * only when the reward was earned, else "".
	 */
	private void ended(FullScreenAd ad, String placement) {
		switch (ad.getFormat()) {
		case INTERSTITIAL:
			callback(CB_INTERSTITIAL_END, placement);
			break;
		case REWARDED:
			callback(CB_REWARD_END, m_rewarded ? placement : "");
			break;
		case APP_OPEN:
			callback(CB_APP_OPEN_END, placement);
			break;
		case OFFERWALL:
			if (m_offerDone)
				callback(CB_CHECK_BONUS, placement);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean hasInterstitial() {
		return m_interstitial != null && m_interstitial.isReady();
	}

	@Override
	public void showInterstitial(String placementID) {
		m_interstitial.show(placementID, "");
	}

	@Override
	public boolean hasReward() {
		return m_reward != null && m_reward.isReady();
	}

	@Override
	public void showReward(String key, String placementID) {
		m_rewarded = false;
		m_rewardKey = key;
		m_reward.show(placementID, key);
	}

	@Override
	public List<String> getRewards() {
		synchronized (m_rewards) {
			return new ArrayList<String>(m_rewards);
		}
	}

	@Override
	public boolean hasOffer() {
		return m_offer != null && m_offer.isReady();
	}

	@Override
	public void showOffer() {
		m_offerDone = false;
		m_offer.show(OFFER_PLACEMENT, param("user_id"));
	}

	/** The offer wall has one balance; the name is only logged. */
	@Override
	public int getPoints(String point) {
		Log.d(TAG, "getPoints " + point + ": " + m_points);
		return m_points;
	}

	/** Spends the whole balance. */
	@Override
	public void spendPoints(String point) {
		Log.d(TAG, "spendPoints " + point + ": " + m_points);
		m_points = 0;
	}

	// ---- app open

	@Override
	public boolean hasAppOpen() {
		if (m_adMobAppOpen != null)
			return m_adMobAppOpen.hasAppOpen();
		return m_appOpen != null && m_appOpen.isReady();
	}

	@Override
	public void showAppOpen(String placementID) {
		if (m_adMobAppOpen == null) {
			if (m_appOpen != null)
				m_appOpen.show(placementID, "");
			return;
		}
		m_appOpenPlacement = placementID;
		m_appOpenMusicOff = m_adMobAppOpen.hasAppOpen();
		m_appOpenShowing = true;
		if (m_appOpenMusicOff)
			callback(CB_MUSIC_OFF, "");
		m_adMobAppOpen.showAdIfAvailable(placementID);
	}

	private void endAppOpen() {
		m_appOpenShowing = false;
		if (m_appOpenMusicOff)
			callback(CB_MUSIC_SETTING, "");
		callback(CB_APP_OPEN_END, m_appOpenPlacement);
	}

	// ---- banner, MREC and collapsible banner

	/**
	 * One banner-type ad in its placeholder view, with its background view. Runs on the UI thread
	 * except for the queries.
	 */
	private class Slot implements AdView.Listener {
		final String name;
		final AdFormat format;
		final String unit;
		final int shownId;
		final ViewGroup view;
		final View bkg;
		AdView ad;
		volatile boolean loaded = false;
		volatile boolean visible = false;
		boolean want = false;
		boolean bkgEnabled = true;
		String placement = "";

		Slot(String name, AdFormat format, String unit, int shownId, String viewId, String bkgId) {
			this.name = name;
			this.format = format;
			this.unit = unit;
			this.shownId = shownId;
			view = (ViewGroup) find(viewId);
			bkg = find(bkgId);
			// Hidden until an ad is shown there.
			if (view != null)
				view.setVisibility(View.GONE);
		}

		private View find(String id) {
			return id.isEmpty() ? null : m_activity.findViewById(Integer.parseInt(id));
		}

		private Map<String, Object> info() {
			return AdManager.info(name, PlainAds.NAME, placement, unit);
		}

		/** A new ad replaces the old one. */
		void load() {
			destroy();
			ad = new AdView(m_activity, unit, format);
			ad.setListener(this);
			if (view != null)
				view.addView(ad, new ViewGroup.LayoutParams(px(format.widthDp), px(format.heightDp)));
			m_loadStart.put(unit, System.currentTimeMillis());
			ad.loadAd();
		}

		void destroy() {
			if (ad == null)
				return;
			if (view != null)
				view.removeView(ad);
			ad.destroy();
			ad = null;
			loaded = false;
		}

		@Override
		public void onAdLoaded(AdView v) {
			if (v != ad)
				return;
			loaded = true;
			loaded(unit);
			event(name.toLowerCase() + "_load", info());
			if (want)
				display(true);
		}

		@Override
		public void onAdLoadFailed(AdView v, int code, String message) {
			if (v != ad)
				return;
			failed(unit, code, message);
			event(name.toLowerCase() + "_load_error", info());
		}

		/** Shows once an ad is loaded; a slot without an ad starts a load. */
		void show(boolean v, String placementID) {
			placement = placementID;
			want = v;
			if (v && ad == null)
				load();
			else if (!v || loaded)
				display(v);
		}

		void display(boolean v) {
			if (v == visible)
				return;
			visible = v;
			int vis = v ? View.VISIBLE : View.GONE;
			if (view != null)
				view.setVisibility(vis);
			if (bkg != null)
				bkg.setVisibility(v && bkgEnabled ? View.VISIBLE : View.GONE);
			event(name.toLowerCase() + (v ? "_show" : "_hide"), info());
			// Posted behind the layout, so the rect the game then asks for is the laid-out one.
			if (shownId != 0)
				m_activity.getWindow().getDecorView().post(() -> callback(shownId, "" + v));
		}

		/** Fades the ad and its background in, or out and then hides them. */
		void animate(boolean in) {
			View[] views = { view, bkgEnabled ? bkg : null };
			if (in) {
				show(true, placement);
				if (!visible)
					return;
				for (View x : views)
					if (x != null) {
						x.setAlpha(0);
						x.animate().alpha(1).setDuration(ANIM_MS);
					}
			} else if (visible) {
				for (View x : views)
					if (x != null)
						x.animate().alpha(0).setDuration(ANIM_MS).withEndAction(() -> {
							x.setAlpha(1);
							want = false;
							display(false);
						});
			}
		}

		void setBkg(boolean enabled) {
			bkgEnabled = enabled;
			if (bkg != null)
				bkg.setVisibility(visible && enabled ? View.VISIBLE : View.GONE);
		}

		int[] size() {
			return new int[] { px(format.widthDp), px(format.heightDp) };
		}

		/** [x, y, width, height] on screen in pixels; all 0 while hidden. */
		int[] rect() {
			int[] r = new int[4];
			if (!visible || ad == null)
				return r;
			int[] loc = new int[2];
			ad.getLocationOnScreen(loc);
			int[] s = size();
			r[0] = loc[0];
			r[1] = loc[1];
			r[2] = s[0];
			r[3] = s[1];
			return r;
		}
	}

	private Slot slot(String placementId) {
		return "MREC".equalsIgnoreCase(placementId) ? m_mrec : m_banner;
	}

	@Override
	public boolean hasBanner() {
		return m_banner != null && m_banner.loaded;
	}

	@Override
	public boolean isBannerVisible() {
		return m_banner != null && m_banner.visible;
	}

	@Override
	public void setVisibleBanner(boolean visible, String placementID) {
		ui(() -> m_banner.show(visible, placementID));
	}

	@Override
	public int[] getBannerSize() {
		return m_banner.size();
	}

	@Override
	public int[] getBannerRect() {
		return m_banner.rect();
	}

	@Override
	public String getBannerFormat() {
		return m_banner.format.name();
	}

	@Override
	public boolean hasMrec() {
		return m_mrec != null && m_mrec.loaded;
	}

	@Override
	public boolean isMrecVisible() {
		return m_mrec != null && m_mrec.visible;
	}

	@Override
	public void showMrec(boolean visible, String placementID) {
		ui(() -> m_mrec.show(visible, placementID));
	}

	@Override
	public int[] getMrecSize() {
		return m_mrec.size();
	}

	@Override
	public int[] getMrecRect() {
		return m_mrec.rect();
	}

	/** Hides and drops the MREC; the next showMrec loads a new one. */
	@Override
	public void deleteMrec() {
		ui(() -> {
			m_mrec.want = false;
			m_mrec.display(false);
			m_mrec.destroy();
		});
	}

	@Override
	public void animateIn(String placementId) {
		ui(() -> slot(placementId).animate(true));
	}

	@Override
	public void animateOut(String placementId) {
		ui(() -> slot(placementId).animate(false));
	}

	@Override
	public void enableAdsBkg(String placementId) {
		ui(() -> slot(placementId).setBkg(true));
	}

	@Override
	public void disableAdsBkg(String placementId) {
		ui(() -> slot(placementId).setBkg(false));
	}

	/** Loads the first collapsible banner; later calls keep the one there is. */
	@Override
	public void beginLoadCollapsible() {
		ui(() -> {
			if (m_collapsible.ad == null)
				m_collapsible.load();
		});
	}

	/** Loads a new collapsible banner in place of the old one. */
	@Override
	public void loadCollapsible() {
		ui(() -> m_collapsible.load());
	}

	@Override
	public boolean hasCollapsible() {
		return m_collapsible != null && m_collapsible.loaded;
	}

	@Override
	public void showCollapsible(String placementID) {
		ui(() -> m_collapsible.show(true, placementID));
	}

	@Override
	public void hideCollapsible() {
		ui(() -> m_collapsible.show(false, m_collapsible.placement));
	}

	// ---- consent and diagnostics

	/** Also kept in the "consent" setting, which the next start passes to init. */
	@Override
	public void setConsentStatus(boolean consent) {
		m_consent = consent;
		PlainAds.setHasUserConsent(consent);
		Game.getGameResource().setSettingBoolean("consent", consent);
	}

	/** A dialog with the platform, the consent and every unit's state. */
	@Override
	public void showAdsDebugWindow() {
		StringBuilder sb = new StringBuilder();
		sb.append("platform: ").append(getPlatformName()).append("\nsdk key: ").append(param("maxSDK_KEY"))
				.append("\nconsent: ").append(m_consent).append("\npoints: ").append(m_points).append('\n');
		debugLine(sb, "interstitial", param("maxInterstitialAdUnit"), hasInterstitial());
		debugLine(sb, "rewarded", param("maxRewarderAdUnit"), hasReward());
		debugLine(sb, "app open", m_adMobAppOpen != null ? param("adMobAppOpen") : param("maxAppOpenAdUnit"), hasAppOpen());
		debugLine(sb, "banner " + getBannerFormat(), param("maxBannerAdUnit"), hasBanner());
		debugLine(sb, "mrec", param("maxMRECAdUnit"), hasMrec());
		debugLine(sb, "collapsible", param("admobCollapsibleId"), hasCollapsible());
		ui(() -> new AlertDialog.Builder(m_activity).setTitle("Ads debug").setMessage(sb.toString())
				.setPositiveButton("OK", null).show());
	}

	private void debugLine(StringBuilder sb, String name, String unit, boolean ready) {
		sb.append('\n').append(name).append(" [").append(unit).append("]: ").append(ready ? "ready" : "not ready")
				.append(", load ").append(getLoadTime(unit)).append(" s");
		if (!getLastError(unit).isEmpty())
			sb.append(", error ").append(getLastErrorCode(unit)).append(' ').append(getLastError(unit));
	}
}
