/*
 * ViewModel with no state or methods of its own.
 */
package com.velvitix.android.viewModel

import androidx.lifecycle.ViewModel

class ChatNowSearchViewModel : ViewModel() {

}
