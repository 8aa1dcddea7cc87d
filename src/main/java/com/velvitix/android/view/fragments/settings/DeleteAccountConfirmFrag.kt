/*
 * Presents a last chance to back out of account deletion. The take-back button and the back icon
 * both finish the hosting activity. Tapping the delete text swaps the settings container to
 * DeleteAccountFrag, where the reason is picked and the request is sent.
 */
package com.velvitix.android.view.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.velvitix.android.R
import com.velvitix.android.utils_new.replaceFragment
import kotlinx.android.synthetic.main.fragment_delete_account_confirm.*

class DeleteAccountConfirmFrag : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_delete_account_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        button_deleteConfirmFrag_takeBack.setOnClickListener {
            activity?.finish()
        }
        imageView_deleteAccountConfirmFrag_back.setOnClickListener {
            activity?.finish()
        }
        // Only this path moves on to deletion; this fragment sends no request itself.
        textView_deleteConfirmFrag_deleteAccount.setOnClickListener {
            activity?.supportFragmentManager?.replaceFragment(
                R.id.settingsMenuActivity_frameLayout_container,
                DeleteAccountFrag()
            )
        }
    }
}
