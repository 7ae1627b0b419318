/*
 * Maps Google Play Billing subscription products onto ISubscriptionService. For each placement it
 * stores a product id, asks InAppImpl for that product's details, turns each subscription offer
 * into a ranked Plan and sends the sorted plans to the listener as one JSON string. makePurchase
 * later picks a plan by index from that stored list, so a placement's paywall must be built before
 * it can be bought. mPayWalls and mPurchasePlacement are shared by callers and billing callbacks
 * and are touched under the mPayWalls lock. Result codes used here are 1 for success, 3 for not
 * ready or failed, 7 for no product and 8 for no usable offers.
 */
package com.dalbelio.inappimpl;

import com.android.billingclient.api.ProductDetails;
import com.dalbelio.subscription.ISubscriptionListener;
import com.dalbelio.subscription.ISubscriptionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public class GoogleSubscriptionService implements ISubscriptionService
{
	private static final String TAG = "!*** GoogleSubs";

	/** Callback sink, fed straight by [setListener]. */
	private volatile ISubscriptionListener mListener;

	/**
	 * Billing backend; readiness checks, product queries, purchases and owned-subscription queries
	 * all go through it.
	 */
	private final InAppImpl mInApp;

	/** Placement id -> product + plans known for it (filled by [initPayWall]). */
	private final Map<String, PayWall> mPayWalls = new HashMap<>();

	/** Placement id of the purchase in flight; also the reentrancy guard. */
	private String mPurchasePlacement;

	GoogleSubscriptionService(InAppImpl iInApp) { mInApp = iInApp; }


	//================================================================================
	// #region Interface
	//================================================================================

	@Override public void setListener(ISubscriptionListener iListener) { mListener = iListener; }
	@Override public boolean isInitialized() { return mInApp.isInAppReady(); }
	/**
	 * With no store profile on this platform, requestProfile answers every call with code 3.
	 */
	@Override public boolean hasStoreProfile() { return false; }

	@Override
	public void resendState()
	{
		// Reports the current state again, 1 if billing is ready and 3 if not, so a listener set
		// after startup still learns it.
		boolean iReady = isInitialized();
		Log("resendState: billing ready = " + iReady);
		notifyInitialize(iReady ? 1 : 3);
	}

	void onBillingReady()
	{
		Log("billing ready");
		// Sends 1 without checking readiness, unlike resendState.
		notifyInitialize(1);
	}

	@Override
	public void initPayWall(final String iPlacement)
	{
		// Reuses the product id stored by an earlier two-argument call; a placement never
		// registered reports 7 without querying billing.
		String iProduct = null;
		synchronized (mPayWalls)
		{
			PayWall iPayWall = mPayWalls.get(iPlacement);
			if (iPayWall != null) iProduct = iPayWall.productId;
		}
		if (iProduct == null)
		{
			Log("initPayWall: no product for " + iPlacement);
			notifyPayWall(iPlacement, 7, null);
			return;
		}
		// Goes through the full path again, so the stored PayWall is replaced and its plans are
		// queried afresh.
		initPayWall(iPlacement, iProduct);
	}

	@Override
	public void initPayWall(final String iPlacement, final String iProduct)
	{
		Log("initPayWall: " + iPlacement + " -> " + iProduct);
		if (iProduct == null || iProduct.isEmpty())
		{
			notifyPayWall(iPlacement, 7, null);
			return;
		}

		// The PayWall is stored before the readiness check, so the product id survives a "not
		// ready" answer and initPayWall(placement) can retry later. Its plans list stays empty
		// until buildPayWall fills it, so makePurchase finds no plan in the meantime.
		final PayWall iPayWall = new PayWall();
		iPayWall.productId = iProduct;
		synchronized (mPayWalls) { mPayWalls.put(iPlacement, iPayWall); }

		if (!isInitialized())
		{
			Log("initPayWall: billing is not ready");
			notifyPayWall(iPlacement, 3, null);
			return;
		}

		List<String> iProducts = new ArrayList<>();
		iProducts.add(iProduct);
		// The callback fills the same PayWall object that was just put into the map.
		mInApp.querySubscriptionDetails(iProducts, new InAppImpl.SubsDetailsListener()
		{
			@Override
			public void onSubsDetails(boolean iSuccess, HashMap<String, ProductDetails> iDetails)
			{
				if (!iSuccess) { notifyPayWall(iPlacement, 3, null); return; }
				// A product missing from the returned map arrives as null, which buildPayWall
				// reports as 7.
				buildPayWall(iPlacement, iPayWall, iDetails.get(iProduct));
			}
		});
	}

	private void buildPayWall(String iPlacement, PayWall iPayWall, ProductDetails iProduct)
	{
		if (iProduct == null)
		{
			Log("buildPayWall: no product " + iPayWall.productId + " for " + iPlacement);
			notifyPayWall(iPlacement, 7, null);
			return;
		}

		iPayWall.plans = collectPlans(iProduct);
		if (iPayWall.plans.isEmpty())
		{
			Log("buildPayWall: nothing to show for " + iPlacement);
			notifyPayWall(iPlacement, 8, null);
			return;
		}

		// Outer object copies the first plan's fields, "products" holds one entry per
		// plan (offer).
		JSONArray iPlans = new JSONArray();
		for (Plan iPlan : iPayWall.plans) iPlans.put(iPlan.json);
		// After sorting, the first plan is the preferred one, and its fields are copied to the top
		// level of the result.
		notifyPayWall(iPlacement, 1, payWallToJson(iPayWall.plans.get(0).json, iPlans));
	}

	/** One entry per offer: free trials first, then intro offers, then plain plans; shorter periods first. */
	private List<Plan> collectPlans(ProductDetails iProduct)
	{
		List<Plan> iResult = new ArrayList<>();
		List<ProductDetails.SubscriptionOfferDetails> iOffers = iProduct.getSubscriptionOfferDetails();
		if (iOffers == null || iOffers.isEmpty())
		{
			Log("collectPlans: no offers for " + iProduct.getProductId());
			return iResult;
		}

		for (ProductDetails.SubscriptionOfferDetails iOffer : iOffers)
		{
			List<ProductDetails.PricingPhase> iPhases = iOffer.getPricingPhases().getPricingPhaseList();
			// Offers without pricing phases are skipped, so they never appear as plans.
			if (iPhases == null || iPhases.isEmpty()) continue;

			String iOfferId = nz(iOffer.getOfferId());
			// The last phase is taken as the recurring price whatever comes before it.
			ProductDetails.PricingPhase iRecurring = iPhases.get(iPhases.size() - 1);

			// Only the first phase counts as the intro; further phases are ignored.
			ProductDetails.PricingPhase iIntro =
					(!iOfferId.isEmpty() && iPhases.size() > 1) ? iPhases.get(0) : null;
			// Rank 0 is a free trial, 1 a paid intro and 2 no intro. For example, phases [P1W at 0
			// micros, P1M paid] give rank 0, and a base plan with an empty offer id always gives
			// rank 2.
			int iRank = (iIntro == null) ? 2 : (iIntro.getPriceAmountMicros() == 0 ? 0 : 1);

			Plan iPlan = new Plan(iProduct.getProductId(), nz(iOffer.getBasePlanId()), iOfferId,
					iOffer.getOfferToken(), periodDays(iRecurring.getBillingPeriod()), iRank);
			iPlan.json = planToJson(iPlan, iProduct.getName(), iRecurring, iIntro);
			iResult.add(iPlan);

			Log("plan " + iPlan.key() + ": " + iRecurring.getBillingPeriod() + " " + iRecurring.getFormattedPrice() +
					", rank = " + iRank + (iIntro != null ? ", intro " + iIntro.getBillingPeriod() + " " +
					iIntro.getFormattedPrice() : ""));
		}
		Collections.sort(iResult, PLAN_ORDER);
		return iResult;
	}

	/**
	 * Orders by rank, then by period length in days, then by base plan id, then by offer id, so
	 * the order is fully determined. For example, a yearly plan with a free trial (rank 0, 365
	 * days) sorts before a plain monthly plan (rank 2, 30 days).
	 */
	private static final Comparator<Plan> PLAN_ORDER = new Comparator<Plan>()
	{
		@Override
		public int compare(Plan iLeft, Plan iRight)
		{
			if (iLeft.rank != iRight.rank) return iLeft.rank < iRight.rank ? -1 : 1;
			if (iLeft.periodDays != iRight.periodDays) return iLeft.periodDays < iRight.periodDays ? -1 : 1;
			int iCompare = iLeft.basePlanId.compareTo(iRight.basePlanId);
			if (iCompare != 0) return iCompare;
			return iLeft.offerId.compareTo(iRight.offerId);
		}
	};

	/** Copy of the given plan object paired with a "products" array. */
	@SuppressWarnings("SameParameterValue")
	private String payWallToJson(JSONObject iPlan, JSONArray iPlans)
	{
		try
		{
			JSONObject iResult = new JSONObject();
			// Copies the top-level keys only; nested "period" and "offer" objects are shared with
			// the plan's own JSON.
			for (Iterator<String> iKeys = iPlan.keys(); iKeys.hasNext(); )
			{
				String iKey = iKeys.next();
				iResult.put(iKey, iPlan.get(iKey));
			}
			iResult.put("products", iPlans);
			return iResult.toString();
		}
		catch (Throwable iEr) { Log("payWallToJson error: " + iEr.getMessage()); return null; }
	}

	private JSONObject planToJson(Plan iPlan, String iName,
			ProductDetails.PricingPhase iRecurring, ProductDetails.PricingPhase iIntro)
	{
		// If a put fails, the partly filled object is still returned, so the plan keeps whatever
		// fields were set before the error.
		JSONObject iResult = new JSONObject();
		try
		{
			iResult.put("storeId", iPlan.storeId);
			iResult.put("productKey", iPlan.key());
			iResult.put("basePlanId", iPlan.basePlanId);
			iResult.put("offerId", iPlan.offerId);
			iResult.put("localizedTitle", nz(iName));

			// The recurring phase always has type "default" and payment mode "currency".
			iResult.put("period", periodToJson(iRecurring, "default", "currency"));
			if (iIntro != null)
			{
				String iType = (iIntro.getPriceAmountMicros() == 0) ? "free_trial" : "intro";
				iResult.put("offer", periodToJson(iIntro, iType, paymentMode(iIntro)));
			}
			// True for any intro phase, paid or free.
			iResult.put("trialAvailable", iIntro != null);
		}
		catch (Throwable iEr) { Log("planToJson error: " + iEr.getMessage()); }
		return iResult;
	}

	/** "period" / "offer" object for one pricing phase. */
	private static JSONObject periodToJson(ProductDetails.PricingPhase iPhase, String iType,
			String iPaymentMode) throws Exception
	{
		JSONObject iResult = new JSONObject();
		// An unparsable period yields {0, 0}, so both unit and numUnits become 0.
		int[] iU = parseIsoPeriod(iPhase.getBillingPeriod());
		// A finite repeating phase counts its whole span as one unit; infinite and
		// one-time phases are a single period anyway.
		int iCycles = (iPhase.getRecurrenceMode() == ProductDetails.RecurrenceMode.FINITE_RECURRING)
				? Math.max(1, iPhase.getBillingCycleCount()) : 1;

		iResult.put("type", iType);
		iResult.put("localizedPrice", nz(iPhase.getFormattedPrice()));
		iResult.put("paymentMode", iPaymentMode);
		iResult.put("unit", iU[0]);
		iResult.put("numUnits", iU[1] * iCycles);
		iResult.put("localizedPeriod", "");
		iResult.put("priceMicros", iPhase.getPriceAmountMicros());
		iResult.put("currency", nz(iPhase.getPriceCurrencyCode()));
		return iResult;
	}

	// Period unit codes: 1 day, 2 week, 3 month, 4 year; 0 when the period cannot be parsed.
	private static int[] parseIsoPeriod(String iPeriod)
	{
		int[] iResult = { 0, 0 };
		// "P1W" is the shortest form accepted: a 'P', a digit and a unit letter.
		if (iPeriod == null || iPeriod.length() < 3 || iPeriod.charAt(0) != 'P')
		{
			Log("parseIsoPeriod: bad period \"" + iPeriod + "\"");
			return iResult;
		}

		int iNum = 0;
		boolean iHasNum = false;
		for (int i = 1; i < iPeriod.length(); ++i)
		{
			char c = iPeriod.charAt(i);
			// Digits build up a decimal number, so "P12M" reads 12 before the 'M' is met.
			if (c >= '0' && c <= '9') { iNum = iNum * 10 + (c - '0'); iHasNum = true; }
			else
			{
				// Only the first number and unit are read, e.g. P1Y2M gives one year.
				int iUnit = iHasNum ? (c == 'D' ? 1 : c == 'W' ? 2 : c == 'M' ? 3 : c == 'Y' ? 4 : 0) : 0;
				if (iUnit == 0) break;
				iResult[0] = iUnit;
				iResult[1] = iNum;
				return iResult;
			}
		}
		// Reached when the string ends in digits with no unit letter, or when parsing stopped on a
		// bad letter.
		Log("parseIsoPeriod: cannot parse \"" + iPeriod + "\"");
		return iResult;
	}

	private static int periodDays(String iPeriod)
	{
		// Turns the period into a day count used only for sorting. For example, P3M gives 90, P2W
		// gives 14, and an unparsable period gives 0, which sorts first within its rank.
		int[] iUnit = parseIsoPeriod(iPeriod);
		switch (iUnit[0])
		{
			case 1: return iUnit[1];
			case 2: return iUnit[1] * 7;
			case 3: return iUnit[1] * 30;   // Stable ranking key, not a true month.
			case 4: return iUnit[1] * 365;
			default: return 0;
		}
	}

	private static String paymentMode(ProductDetails.PricingPhase iPhase)
	{
		if (iPhase.getPriceAmountMicros() == 0) return "FreeTrial";
		// A paid phase that is charged once is "PayUpFront"; infinite and finite recurring paid
		// phases fall through to "PayAsYouGo".
		if (iPhase.getRecurrenceMode() == ProductDetails.RecurrenceMode.NON_RECURRING) return "PayUpFront";
		return "PayAsYouGo";
	}

	/**
	 * Index 0 is the top-ranked plan after sorting.
	 */
	@Override public void makePurchase(String iPlacement) { makePurchase(iPlacement, 0); }

	@Override
	public void makePurchase(final String iPlacement, int iPlanIndex)
	{
		final Plan iPlan;
		synchronized (mPayWalls)
		{
			// If a purchase is already in flight let it finish.
			if (mPurchasePlacement != null)
			{
				Log("makePurchase: already in flight, skip " + iPlacement);
				return;
			}
			PayWall iPayWall = mPayWalls.get(iPlacement);
			// An unknown placement, or an index outside the built plan list, leaves iPlan null; an
			// empty list rejects every index.
			iPlan = (iPayWall != null && iPlanIndex >= 0 && iPlanIndex < iPayWall.plans.size())
					? iPayWall.plans.get(iPlanIndex) : null;
			// The guard is set inside the same lock as the check, so two concurrent calls cannot
			// both start a purchase.
			if (iPlan != null) mPurchasePlacement = iPlacement;
		}

		if (iPlan == null)
		{
			Log("makePurchase: no plan #" + iPlanIndex + " for " + iPlacement);
			notifyPurchase(iPlacement, 3);
			return;
		}
		Log("makePurchase: #" + iPlanIndex + " " + iPlan.key() + " for " + iPlacement);

		mInApp.buySubscriptionPlan(iPlan.storeId, iPlan.offerToken, new InAppImpl.PlanPurchaseListener()
		{
			@Override
			public void onPlanPurchase(int iResult)
			{
				// The guard is cleared before notifying, so the listener may start another
				// purchase from inside its callback.
				synchronized (mPayWalls) { mPurchasePlacement = null; }
				notifyPurchase(iPlacement, iResult);
			}
		});
	}

	/** No store profile on Android. */
	@Override public void requestProfile(String iPlacement)
	{
		Log("requestProfile(" + iPlacement + "): no store profile");
		notifyProfile(iPlacement, 3, null);
	}

	@Override
	public void restorePurchases()
	{
		if (!isInitialized())
		{
			Log("restorePurchases: billing is not ready");
			notifyRestore(3);
			return;
		}
		Log("restorePurchases >>");
		mInApp.queryOwnedSubscriptions(new InAppImpl.OwnedSubsListener()
		{
			@Override
			public void onOwnedSubs(boolean iSuccess, List<String> iOwned)
			{
				Log("restorePurchases: ok = " + iSuccess + ", owned = " + iOwned);
				if (!iSuccess) { notifyRestore(3); return; }

				// The restored signal fires only when at least one subscription is owned, but an
				// empty result still reports success 1.
				if (!iOwned.isEmpty()) mInApp.fireSubscriptionRestored();
				notifyRestore(1);
			}
		});
	}

	//================================================================================
	// #endregion
	//================================================================================


	//================================================================================
	// #region Listener dispatch
	//================================================================================

	private void notifyInitialize(int iCode)
	{
		// Reading the volatile field once into a local means a concurrent setListener(null) cannot
		// turn the check and the call into a null dereference.
		ISubscriptionListener iListener = mListener;
		if (iListener != null) iListener.onSubscriptionInitialize(iCode);
	}

	private void notifyPayWall(String iPlacement, int iCode, String iPayWall)
	{
		ISubscriptionListener iListener = mListener;
		if (iListener != null) iListener.onSubscriptionPlans(iPlacement, iCode, iPayWall);
	}

	private void notifyPurchase(String iPlacement, int iCode)
	{
		ISubscriptionListener iListener = mListener;
		if (iListener != null) iListener.onSubscriptionPurchase(iPlacement, iCode);
	}

	private void notifyProfile(String iPlacement, int iCode, String iContext)
	{
		ISubscriptionListener iListener = mListener;
		if (iListener != null) iListener.onSubscriptionProfile(iPlacement, iCode, iContext);
	}

	private void notifyRestore(int iCode)
	{
		ISubscriptionListener iListener = mListener;
		if (iListener != null) iListener.onSubscriptionRestore(iCode);
	}

	private static String nz(String iValue) { return (iValue != null) ? iValue : ""; }

	private static void Log(@SuppressWarnings("unused") String iMsg)
	{
	}

	//================================================================================
	// #endregion
	//================================================================================


	private static final class PayWall
	{
		String productId;
		/**
		 * Starts empty, so bounds checks in makePurchase reject any index until buildPayWall
		 * replaces the list.
		 */
		List<Plan> plans = new ArrayList<>();
	}

	private static final class Plan
	{
		final String storeId;
		final String basePlanId;
		final String offerId;
		final String offerToken;
		final int periodDays;
		final int rank;
		/**
		 * Set by collectPlans after construction; buildPayWall puts these objects into the
		 * "products" array.
		 */
		JSONObject json;

		Plan(String iStore, String iBase, String iOffer, String iToken, int iDays, int iRank)
		{
			storeId = iStore;
			basePlanId = iBase;
			offerId = iOffer;
			offerToken = iToken;
			periodDays = iDays;
			rank = iRank;
		}

		/**
		 * Empty parts are left out. For example, store "s", base "m" and offer "t" give "s:m:t",
		 * while a plan with no offer id gives "s:m".
		 */
		String key()
		{
			String iResult = storeId;
			if (!basePlanId.isEmpty()) iResult += ":" + basePlanId;
			if (!offerId.isEmpty()) iResult += ":" + offerId;
			return iResult;
		}
	}
}
