/*
 * Shows the user's transactions in a RecyclerView fed by a fragment-scoped TransactionViewModel.
 * onActivityCreated logs a screen event, attaches a vertical linear layout manager and a
 * TransactionAdapter, and asks the view model to set up its paged list. It then submits each list
 * emitted by viewModel.transactions to the adapter. The back button returns through the host
 * activity.
 */
package transactions.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.adapter.TransactionAdapter
import app.viewmodel.TransactionViewModel
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.view.activities.BaseActivity

class TransactionsFragment : Fragment() {

    private val baseActivity: BaseActivity by lazy { activity as BaseActivity }


    /**
     * Scoping the ViewModelProvider to this fragment keeps the view model across configuration
     * changes of the fragment.
     */
    private val viewModel: TransactionViewModel by lazy { ViewModelProvider(this).get(TransactionViewModel::class.java) }

    /**
     * This stays null until onActivityCreated creates the adapter, which is why the observer calls
     * it with a safe call.
     */
    private var adapter: TransactionAdapter? = null


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        ServiceLocator.appComponent.logEvent("switch_to_transactions", null)
        view!!.findViewById<RecyclerView>(R.id.rv_transactions).layoutManager = LinearLayoutManager(baseActivity)

        adapter = TransactionAdapter(baseActivity)
        view!!.findViewById<RecyclerView>(R.id.rv_transactions).adapter = adapter

        // setupPagedList is called before the transactions LiveData is observed.
        viewModel.setupPagedList()

        // Because the observer is bound to viewLifecycleOwner, it is removed when the view is
        // destroyed and does not outlive the RecyclerView.
        viewModel.transactions.observe(viewLifecycleOwner, Observer {
            adapter?.submitList(it)
        })

        view!!.findViewById<AppCompatImageButton>(R.id.btn_back_transactions).setOnClickListener {
            baseActivity.onBackPressed()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_transactions, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
