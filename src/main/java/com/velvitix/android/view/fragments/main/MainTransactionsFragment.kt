/*
 * Shows a host's transaction history as a paged list with swipe-to-refresh, a coin total, a redeem
 * button and a dialog about coin rates. All wiring happens in onActivityCreated. It builds the
 * adapter, starts the view model's paged list, and observes the transactions and loading state to
 * switch which layout the list shows when it is empty. The coin total and the redeem button's look
 * follow a preferences-backed live data, and the button looks enabled only at 1000 or more coins
 * with an active subscription. A redeem click sends a withdrawal request for whole thousands of
 * coins and reports the outcome by toast.
 */
package com.velvitix.android.view.fragments.main

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvitix.android.R
import com.velvitix.android.data.remote.follow.CommonResponse
import app.feed.adapter.HostTransactionAdapter
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.setUpdatedCoins
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.livedata.UserCoinsPrefLiveData
import com.velvitix.android.view.activities.BaseActivity
import app.viewmodel.TransactionViewModel

class MainTransactionsFragment : Fragment() {


  /**
   * Created on first access and scoped to this fragment through ViewModelProvider.
   */
  private val viewModel : TransactionViewModel by lazy {
    ViewModelProvider(this).get(TransactionViewModel::class.java)
  }

  /**
   * The host activity must be a BaseActivity, because the cast runs on first access.
   */
  private val activity : BaseActivity by lazy {
    getActivity() as BaseActivity
  }

  /**
   * Stays null until onActivityCreated builds it; the transactions observer reads it through a
   * safe call.
   */
  private var adapter: HostTransactionAdapter? = null
  /**
   * Needs an attached context; it is first used when redeem is clicked.
   */
  private val helper : LoadingDialog by lazy { LoadingDialog(context!!) }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_main_transactions, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    ServiceLocator.appComponent.logEvent("switch_to_transactions", null)

    // Inside apply, a bare adapter means the RecyclerView's property, so the fragment's field is
    // reached through the qualified this.
    requireView().findViewById<EmptyRecyclerView>(R.id.rv_transactions).apply {
      layoutManager = LinearLayoutManager(activity)
      this@MainTransactionsFragment.adapter = HostTransactionAdapter(activity)
      setEmptyView(requireView().findViewById<ConstraintLayout>(R.id.layout_empty_transactions))
      adapter = this@MainTransactionsFragment.adapter
    }

    viewModel.setupPagedList()

    viewModel.transactions.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
     adapter?.submitList(it)
    })

    // While loading, the loading layout serves as the empty view so it shows over an empty list;
    // afterwards the empty-state layout returns and the loading layout is hidden explicitly.
    viewModel.loading.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
      if (it) {
        requireView().findViewById<EmptyRecyclerView>(R.id.rv_transactions).setEmptyView(requireView().findViewById<LinearLayout>(R.id.linearLayout_transactionLoadingLayout_parent))
      } else {
        requireView().findViewById<EmptyRecyclerView>(R.id.rv_transactions).setEmptyView(requireView().findViewById<ConstraintLayout>(R.id.layout_empty_transactions))
        requireView().findViewById<LinearLayout>(R.id.linearLayout_transactionLoadingLayout_parent).visibility = View.GONE
      }
    })

    requireView().findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.btn_trans_info).setOnClickListener {
      showRedeemInfoDialog()
    }

    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_transactions).apply {
      setOnRefreshListener {
        viewModel.refresh()
        // The spinner is cleared right after the refresh request, not when new data arrives.
        isRefreshing = false
      }
    }

    requireView().findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.btn_redeem).apply {
      setOnClickListener {
        val userCoins = ServiceLocator.sessionComponent.userCoinsData
        // When no coin data is stored, the click does nothing at all.
        if (userCoins != null) {
          // The toast in the else branch also appears when the balance is enough but no
          // subscription is active.
          if (userCoins.coins_balance >= 1000 && isSubscriptionActive() ){
            helper.showDialog(false)
            // Only whole thousands of coins are redeemed
            val coin :Long =userCoins.coins_balance/1000
            // For example, a balance of 2750 gives 2750/1000 = 2, so 2000 coins are requested and
            // 750 remain.
            val coins = coin*1000
            viewModel.requestWithdrawal(mapOf("coins" to coins)).observe(viewLifecycleOwner, Observer {
              // The loading dialog closes on any emission, whether it carries a response or an
              // error.
              helper.dismissDialog()
              (it.response as CommonResponse?)?.apply { if (isSuccess){
                requireView().findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.btn_redeem).apply {
                  isSelected  = false
                  alpha = 0.5f
                }
              }
                activity?.showToast(message?: getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG)
              }
              it.error?.apply {
                activity?.showToast(message?: getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG)
              }
            })
          }
          else {
            requireActivity().showToast("Minimum 1000 coins required to redeem earned coins.", Toast.LENGTH_SHORT, Gravity.CENTER)
          }
        }
      }
    }
    requireView().findViewById<TextView>(R.id.tv_total_coins).apply {
      setUpdatedCoins(ServiceLocator.sessionComponent.userCoinsData)
    }
    // Watches the stored value under "user_coins_data"; each change updates the total and the
    // redeem button's look.
    UserCoinsPrefLiveData(ServiceLocator.sessionComponent.userPrefs, "user_coins_data").observe(viewLifecycleOwner, Observer {
      requireView().findViewById<TextView>(R.id.tv_total_coins).apply {
        setUpdatedCoins(it)
      }
      // Missing data counts as a balance of 0. The button stays clickable when dimmed, so the
      // click handler repeats this check.
      if ((it?.coins_balance ?: 0) >= 1000 && isSubscriptionActive()) {
        requireView().findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.btn_redeem).apply {
          isSelected  = true
          alpha = 1.0f
        }
      } else {
        requireView().findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.btn_redeem).apply {
          isSelected  = false
          alpha = 0.5f
        }
      }
    })
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  private fun showRedeemInfoDialog(){
    val dialog = Dialog(getActivity()!!)
    dialog.setContentView(R.layout.dialog_redeem_info)
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

    val profile = ServiceLocator.sessionComponent.checkAppVersion
    // Falls back to 3 and 2 when the app-version data or its fields are absent; both values fill
    // the string's format arguments.
    val audioPoints = profile?.hostCoinsOnAction?.audio ?: 3
    val audioPointsCoins = audioPoints.toString()
    val videoPoints = ServiceLocator.sessionComponent.checkAppVersion?.roomsHostCoinGift ?: 2
    val videoPointsCoins = videoPoints.toString()
    dialog.findViewById<TextView>(R.id.tv_point_3).text = getString(R.string.coins_credited_to_host_are_on_the_basis_of_standard_calling_coin_charges_ie_for_audio_6_coins_min_video_9_coins_min, audioPointsCoins, videoPointsCoins)
    dialog.findViewById<Button>(R.id.btn_agree).setOnClickListener(DismissDialogListener(dialog))
    dialog.show()

  }

  /**
   * Closes the given dialog on any click of the view it is attached to.
   */
  private class DismissDialogListener(private val dialog : Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
      dialog.dismiss()
    }
  }
}
