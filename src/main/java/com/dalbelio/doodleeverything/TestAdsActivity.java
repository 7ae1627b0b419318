package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

/**
 * The test-ads screen that GameService.showDebugAd opens: its buttons run the ad jobs through
 * GameService as the game does, and the list shows the points and the rewards received.
 */
public class TestAdsActivity extends Activity {
	static final String PLACEMENT = "test";
	static final String POINTS = "points";

	private TextView m_rewardList;
	private String m_points = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_ads);
		m_rewardList = findViewById(R.id.rewardList_test);
		GameService game = GameService.getInstance();

		findViewById(R.id.showInterstitial).setOnClickListener(v -> game.showInterstitial(PLACEMENT));
		findViewById(R.id.showVideo).setOnClickListener(v -> game.showReward(PLACEMENT, PLACEMENT));
		findViewById(R.id.showOffer).setOnClickListener(v -> game.showOffer(PLACEMENT));
		findViewById(R.id.visibleBanner).setOnClickListener(v -> game.setVisibleBanner(true, PLACEMENT));
		findViewById(R.id.hideBanner).setOnClickListener(v -> game.setVisibleBanner(false, PLACEMENT));
		findViewById(R.id.getPoint).setOnClickListener(v -> {
			m_points = "Points: " + game.getAdPoints(POINTS);
			update();
		});
		findViewById(R.id.spendPoint).setOnClickListener(v -> {
			game.spendAdPoints(POINTS);
			m_points = "Points: " + game.getAdPoints(POINTS);
			update();
		});
		findViewById(R.id.showDebug).setOnClickListener(v -> game.showAdsDebugWindow());
	}

	/** Rewards arrive while an ad screen is on top, so the list is read again on return. */
	@Override
	protected void onResume() {
		super.onResume();
		update();
	}

	private void update() {
		StringBuilder sb = new StringBuilder(m_points);
		GameService game = GameService.getInstance();
		List<String> rewards = game.mAdManager == null ? null : game.mAdManager.getRewards();
		if (rewards == null || rewards.isEmpty())
			sb.append(sb.length() > 0 ? "\n" : "").append("No rewards yet");
		else
			for (String r : rewards)
				sb.append(sb.length() > 0 ? "\n" : "").append(r);
		m_rewardList.setText(sb.toString());
	}
}
