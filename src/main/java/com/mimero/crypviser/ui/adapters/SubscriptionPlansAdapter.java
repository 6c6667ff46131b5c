/*
 * Shows one card per subscription plan and prices it either from Play billing SkuDetails or, when
 * not connected to the store, only in CVT from the requiredCVT strings. For each card,
 * onBindViewHolder resolves a plan id, marks the card active with the days left when that id
 * equals bcPlanID and no free trial is set, and then fills in price text and tags both buy
 * buttons. Card position i maps to plan id i+3 and to requiredCVT[i+1]. Both buttons report clicks
 * to one OnItemClickListener, and each button carries its purchase data as a view tag.
 */
package com.mimero.crypviser.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.billingclient.api.SkuDetails;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.subscription.CVTDetails;
import com.mimero.crypviser.cvcore.subscription.InAppPurchaseHelper;
import com.mimero.crypviser.cvcore.subscription.InAppPurchasePlansEnum;

import java.util.Currency;
import java.util.Locale;

public class SubscriptionPlansAdapter extends RecyclerView.Adapter<SubscriptionPlansAdapter.ViewHolder> {

    private OnItemClickListener listener;
    private Context mContext;
    /**
     * When connected to the store, card position indexes this array directly.
     */
    private SkuDetails[] skuDetailsList;
    /**
     * Plan id the user currently holds; each card's plan id is compared against it.
     */
    private int bcPlanID;
    /**
     * Entry 0 is skipped; entry i+1 is card i's CVT total as a decimal string, and only its
     * whole-number part is shown per month.
     */
    private String[] requiredCVT;
    /**
     * Chooses both the item count source and whether store prices and the store buy button appear.
     */
    private boolean isConnectedToPlayStore;
    /**
     * While true, no card is marked as the active plan.
     */
    private boolean isFreeTrial;

    public interface OnItemClickListener {
        /**
         * buttonId is 1 for the store buy button and 2 for the CVT buy button; the clicked view
         * carries the purchase tag.
         */
        void onClick(View v, int buttonId);
    }

    public SubscriptionPlansAdapter(SkuDetails[] skuDetailsResult, Context context, int bcPlanID, String[] requiredCVT, OnItemClickListener listener, boolean isConnected, boolean isFreeTrial) {
        this.skuDetailsList = skuDetailsResult;
        this.mContext = context;
        this.bcPlanID = bcPlanID;
        this.requiredCVT = requiredCVT;
        this.listener = listener;
        this.isConnectedToPlayStore = isConnected;
        this.isFreeTrial = isFreeTrial;
    }

    @NonNull
    @Override
    public SubscriptionPlansAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

        // Every row uses the same card layout, whatever the view type.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.subscription_month_1, parent, false);

        return new SubscriptionPlansAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull SubscriptionPlansAdapter.ViewHolder viewHolder, int i) {

        int planId;
        if (isConnectedToPlayStore) {
            // Plan id comes from the SKU string of this position.
            planId = InAppPurchaseHelper.getInstance().getPlanID(skuDetailsList[i].getSku());
        } else {
            // Without store data the plan id is the position plus 3, the same offset that
            // setPlanDetails uses.
            planId = InAppPurchaseHelper.getInstance().getCVTPlanID(i+3);
        }

        updateActivePlanAndDaysLeftUI(bcPlanID, viewHolder, planId);
        setPlanDetails(i, viewHolder);
    }

    @Override
    public int getItemCount() {

        if (isConnectedToPlayStore) {
            // setPlanDetails still reads requiredCVT[i+1] for each SKU, so requiredCVT needs at
            // least one more entry than there are SKUs.
            return skuDetailsList.length;
        } else {
            // the first entry of requiredCVT is not a plan; items read requiredCVT[position + 1]
            return Math.max(0, requiredCVT.length - 1);
        }

    }

    //update the active plan and days left UI part
    private void updateActivePlanAndDaysLeftUI(int bcPlanID, ViewHolder viewHolder, int CPlanID) {

        // The same day count is used for every card; only the active card displays it.
        int totalDaysLeft = Utils.totalDaysLeft();
        String leftDays = getLeftDays(totalDaysLeft);
        if (bcPlanID == CPlanID && !isFreeTrial) { // if the user has already installed a plan, set that plan card as current plan

            // The active card gets a tinted background and the active icon.
            viewHolder.subCardView.setCardBackgroundColor(Color.parseColor("#FFEEF7E4"));
            viewHolder.mIvActivePlan.setImageResource(R.drawable.subscription_active);

            // A negative count shows the number-free text from getLeftDays, in red, bold and upper
            // case.
            if (totalDaysLeft < 0) {
                String s = leftDays.toUpperCase();
                viewHolder.mTvDaysLeft.setTextColor(Color.parseColor("#FD3300"));
                viewHolder.mTvDaysLeft.setTypeface(viewHolder.mTvDaysLeft.getTypeface(), Typeface.BOLD);
                viewHolder.mTvDaysLeft.setText(s);
                viewHolder.mTvDaysLeft.setVisibility(View.VISIBLE);

            } else {

                // Resets the colour and weight, because a recycled holder may still carry the red
                // bold style.
                viewHolder.mTvDaysLeft.setTextColor(Color.parseColor("#000000"));
                viewHolder.mTvDaysLeft.setTypeface(viewHolder.mTvDaysLeft.getTypeface(), Typeface.NORMAL);

                // Zero uses a dedicated string instead of the "0 ..." text from getLeftDays.
                if (totalDaysLeft == 0) {
                    viewHolder.mTvDaysLeft.setText(R.string.last_day_left_message);
                } else {
                    viewHolder.mTvDaysLeft.setText(leftDays);
                }

                viewHolder.mTvDaysLeft.setVisibility(View.VISIBLE);
            }


        } else {
            // INVISIBLE keeps the days-left row's space, so inactive cards keep the same height.
            viewHolder.subCardView.setCardBackgroundColor(Color.parseColor("#FFFFFFFF"));
            viewHolder.mIvActivePlan.setImageResource(R.drawable.subscription_not_active);
            viewHolder.mTvDaysLeft.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the plan name, the per-month store price, the per-month CVT price and the button
     * texts for card index. The fixed plan id index+3 picks the divisor for the month count. If
     * that id matches no plan, the plan name stays empty, cvtPrice stays unparsed and the CVT
     * button tag is left as it was.
     */
    private void setPlanDetails(int index, ViewHolder viewHolder) {

        String OfferDetailsText = "";
        String planDetailsText = null;
        String CVTPlanDetails = null;
        String currency = "";
        String priceList = "";
        float priceAmount = 0;
        if (isConnectedToPlayStore) {
            // Converts micros to currency units, e.g. 14250000 micros becomes 14.25.
            priceAmount = (skuDetailsList[index].getPriceAmountMicros() / 1000000f);
            // Turns the currency code into a symbol for the default locale, such as "$" for "USD"
            // in a US locale.
            currency = Currency.getInstance(skuDetailsList[index].getPriceCurrencyCode()).getSymbol();
        }

        String cvtPrice = requiredCVT[index+1];
        String plan = "";
        int PlanID = index + 3;  //index + 3 because skuDetails start from 3

        if (PlanID == InAppPurchasePlansEnum.planID.MONTHLY_SUBS.toInt()) {

            if (isConnectedToPlayStore) {
                // The monthly price is shown as is, with two decimals in the default locale's
                // format.
                priceList = String.format(Locale.getDefault(), "%.2f", priceAmount);
                OfferDetailsText = mContext.getResources().getString(R.string.regular_offer);
            }

            plan = mContext.getResources().getString(R.string._1_month);
            // Keeps only the whole part, e.g. "120.50" becomes "120"; parseInt then strips leading
            // zeros and throws on non-numeric text.
            cvtPrice = cvtPrice.split("\\.")[0];
            cvtPrice = String.valueOf(Integer.parseInt(cvtPrice));

            // The tag carries the plan id and the full unparsed CVT string, not the per-month
            // figure.
            viewHolder.cvtBuyPlanBtn.setTag(new CVTDetails(InAppPurchasePlansEnum.planID.MONTHLY_SUBS.toInt(), requiredCVT[index + 1]));

        } else if (PlanID == InAppPurchasePlansEnum.planID.QUARTERLY_SUBS.toInt()) {

            if (isConnectedToPlayStore) {
                // Per-month price, e.g. 14.25 / 3 shows as "4.75".
                priceList = String.format(Locale.getDefault(), "%.2f", priceAmount/3);
                OfferDetailsText = mContext.getResources().getString(R.string.save_5);
            }

            plan = mContext.getResources().getString(R.string._3_months);
            cvtPrice = cvtPrice.split("\\.")[0];
            // Integer division truncates, e.g. "100.0" gives 100 / 3 = 33.
            cvtPrice = String.valueOf(Integer.parseInt(cvtPrice)/3);
            viewHolder.cvtBuyPlanBtn.setTag(new CVTDetails(InAppPurchasePlansEnum.planID.QUARTERLY_SUBS.toInt(), requiredCVT[index + 1]));

        } else if (PlanID == InAppPurchasePlansEnum.planID.HALF_YEARLY_SUBS.toInt()) {

            if (isConnectedToPlayStore) {
                priceList = String.format(Locale.getDefault(), "%.2f", priceAmount/6);
                OfferDetailsText = mContext.getResources().getString(R.string.save_10);
            }
            cvtPrice = cvtPrice.split("\\.")[0];
            cvtPrice = String.valueOf(Integer.parseInt(cvtPrice)/6);
            plan = mContext.getResources().getString(R.string._6_months);
            // Only the half-yearly card turns the recommended badge on.
            viewHolder.recommendedPlan.setVisibility(View.VISIBLE);
            viewHolder.cvtBuyPlanBtn.setTag(new CVTDetails(InAppPurchasePlansEnum.planID.HALF_YEARLY_SUBS.toInt(),requiredCVT[index+1]));

        } else if (PlanID == InAppPurchasePlansEnum.planID.YEARLY_SUBS.toInt()) {

            if (isConnectedToPlayStore) {
                // E.g. 47.88 / 12 shows as "3.99".
                priceList = String.format(Locale.getDefault(), "%.2f", priceAmount/12);
                OfferDetailsText = mContext.getResources().getString(R.string.save_20);
            }

            plan = mContext.getResources().getString(R.string._12_months);
            cvtPrice = cvtPrice.split("\\.")[0];
            cvtPrice = String.valueOf(Integer.parseInt(cvtPrice)/12);
            viewHolder.cvtBuyPlanBtn.setTag(new CVTDetails(InAppPurchasePlansEnum.planID.YEARLY_SUBS.toInt(), requiredCVT[index + 1]));
        }

        if (isConnectedToPlayStore) {
            // Produces text such as "4.75 $ " followed by the per-month label.
            planDetailsText = priceList + " " + currency + " " + mContext.getResources().getString(R.string.per_month);
        }
        // The CVT per-month line is built in both modes.
        CVTPlanDetails = cvtPrice + " " + mContext.getResources().getString(R.string.per_month_cvt);

        //Setting the plan text

        viewHolder.mTvSubsPlan.setText(plan);

        if (isConnectedToPlayStore) {
            viewHolder.mTvSubsPlanDetails.setVisibility(View.VISIBLE);
            viewHolder.mTvOffer.setVisibility(View.VISIBLE);
            viewHolder.subsBuyPlanBtn.setVisibility(View.VISIBLE);
            viewHolder.mTvSubsPlanDetails.setText(planDetailsText);
            viewHolder.mTvOffer.setText(OfferDetailsText);
            viewHolder.subsBuyPlanBtn.setText(skuDetailsList[index].getPrice());
            // The SkuDetails travels with the clicked view to the listener as its tag.
            viewHolder.subsBuyPlanBtn.setTag(skuDetailsList[index]);
        } else {
            // GONE removes these views from the layout, so offline cards collapse to the CVT row.
            viewHolder.mTvSubsPlanDetails.setVisibility(View.GONE);
            viewHolder.mTvOffer.setVisibility(View.GONE);
            viewHolder.subsBuyPlanBtn.setVisibility(View.GONE);
        }

        viewHolder.mTvCvtPlanDetails.setText(CVTPlanDetails);
        // The CVT button shows the full stored total, not the per-month value.
        String buyText = requiredCVT[index+1]+ " " + mContext.getResources().getString(R.string.cvt);       //Setting the CVT buy plan text
        viewHolder.cvtBuyPlanBtn.setText(buyText);

    }

    /**
     * Declared as an inner class rather than static, so its click lambdas can reach the adapter's
     * listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.subCardView)
        CardView subCardView;
        @Bind(R.id.subs_monthly_Iv)
        ImageView mIvActivePlan;
        @Bind(R.id.subs_monthly_plan)
        CustomTextView mTvSubsPlan;
        @Bind(R.id.subs_monthly_plan_details)
        CustomTextView mTvSubsPlanDetails;
        @Bind(R.id.subs_monthly_plan_cvt_details)
        CustomTextView mTvCvtPlanDetails;
        @Bind(R.id.sub_offer)
        CustomTextView mTvOffer;
        @Bind(R.id.subs_buy_monthly_plan)
        CustomTextView subsBuyPlanBtn;
        @Bind(R.id.subs_buy_monthly_plan_cvt)
        CustomTextView cvtBuyPlanBtn;
        @Bind(R.id.monthly_left_days)
        CustomTextView mTvDaysLeft;
        @Bind(R.id.subs_recommended_plan)
        CustomTextView recommendedPlan;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Must run before the listeners are set, because the fields are null until bind fills
            // them.
            ButterKnife.bind(this, itemView);

            cvtBuyPlanBtn.setOnClickListener(view -> listener.onClick(view,2));
            subsBuyPlanBtn.setOnClickListener(view -> listener.onClick(view,1));
        }
    }

    //get the left day string
    private String getLeftDays(int leftDays) {
        // A negative count returns text with no number; 0 and 1 share the v1 string, and e.g. 5
        // gives "5 " followed by the v2 string.
        if (leftDays < 0) {
            return mContext.getResources().getString(R.string.subscription_days_left_v3);
        } else if (leftDays == 0 || leftDays == 1) {
            return leftDays + " " + mContext.getResources().getString(R.string.subscription_days_left_v1);
        } else {
            return leftDays + " " + mContext.getResources().getString(R.string.subscription_days_left_v2);
        }
    }

    /**
     * Changes only the stored state and does not notify the adapter, so cards show the change only
     * when they are rebound.
     */
    public void updateBcPlanID(int bcPlanID, boolean freeTrial) {
        this.bcPlanID = bcPlanID;
        this.isFreeTrial = freeTrial;
    }

}
