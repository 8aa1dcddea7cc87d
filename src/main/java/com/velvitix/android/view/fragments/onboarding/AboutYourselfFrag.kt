/*
 * Lets the user pick one entry from each of three lists in the stored onboarding data: a trait
 * wanted in a chat partner, a reason for signing in, and their own best trait. The data is read
 * from sessionManager once the view exists and shown as three summary texts. Each list is edited
 * through one shared bottom sheet, whose header and RecyclerView adapter are swapped for the list
 * being edited. Each pick rewrites that list's selected flags, updates its summary text, hides the
 * sheet and rechecks the activity's next button. The edited object is written back to
 * sessionManager in onPause.
 */
package com.velvitix.android.view.fragments.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.velvitix.android.Adapters.RecyclerAdapter.BestQualityRecyclerViewAdapter
import com.velvitix.android.Adapters.RecyclerAdapter.WhatBringsYouHereRecyclerAdapter
import com.velvitix.android.R
import com.velvitix.android.Utils.Enum.AboutYourselfEnum
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.OnBoardingResponse

class AboutYourselfFrag : Fragment()  {
    /**
     * Assigned in onCreateView, so nothing may use it before the view is inflated.
     */
    lateinit var bottomSheetBehaviour: BottomSheetBehavior<LinearLayout>
    /**
     * Loaded in init and changed in place by the selection callbacks; onPause saves this same
     * instance, so it relies on init having run.
     */
    lateinit var onBoardingData:OnBoardingResponse
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view: View = inflater.inflate(R.layout.fragment_about_yourself,container,false)
        // BottomSheetBehavior.from needs the sheet layout to be a direct child of a
        // CoordinatorLayout.
        bottomSheetBehaviour =
            BottomSheetBehavior.from(view.findViewById(R.id.linearLayout_aboutYourselfBottomSheet_parent))
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()

    }

    private fun init(){
        // Onboarding data must already be stored by an earlier step; a null result here ends in a
        // NullPointerException.
        onBoardingData = sessionManager.getOnBoardingData()!!
        // The sheet only accepts STATE_HIDDEN when it is hideable, so isHideable is set first.
        bottomSheetBehaviour.isHideable = true
        bottomSheetBehaviour.state = BottomSheetBehavior.STATE_HIDDEN
        // Restores earlier picks into the summary texts; if several entries are flagged, the last
        // one wins because each match overwrites the text.
        onBoardingData.userData?.chatmateTrait?.let {
            it.forEach {
                if(it.selected){
                    val selectedText = requireView().findViewById<TextView>(R.id.textView_aboutYourself_QualityInNewPersonText)
                    setSelectedText(selectedText,it.value)
                }
            }
        }
        onBoardingData.userData?.loginReason?.let {
            it.forEach {
                if(it.selected){
                    val selectedText = requireView().findViewById<TextView>(R.id.textView_aboutYourself_whatbringsText)
                    setSelectedText(selectedText,it.text)
                }
            }
        }
        onBoardingData.userData?.myBestTrait?.let {
            it.forEach {
                if(it.selected){
                    val selectedText = requireView().findViewById<TextView>(R.id.textView_aboutYourself_bestQualityText)
                    setSelectedText(selectedText,it.value)
                }
            }
        }
        // Each summary text opens the sheet for its own list; the event string chooses the branch
        // in initBottomSheetView.
        requireView().findViewById<TextView>(R.id.textView_aboutYourself_whatbringsText).setOnClickListener(View.OnClickListener {
            initBottomSheetView(AboutYourselfEnum.LOGIN_REASONS.event)
        })
        requireView().findViewById<TextView>(R.id.textView_aboutYourself_bestQualityText).setOnClickListener(View.OnClickListener {
            initBottomSheetView(AboutYourselfEnum.MY_BEST_TRAIT.event)
        })
        requireView().findViewById<TextView>(R.id.textView_aboutYourself_QualityInNewPersonText).setOnClickListener(View.OnClickListener {
            initBottomSheetView(AboutYourselfEnum.CHATMATE_TRAIT.event)
        })

        // A tap on the parent layout outside the sheet closes it.
        requireView().findViewById<CoordinatorLayout>(R.id.coordinatorLayout_aboutYourselfFrag_parent).setOnClickListener(View.OnClickListener {
            bottomSheetBehaviour.state = BottomSheetBehavior.STATE_HIDDEN
        })
        // Only the layout manager is set here; the adapter is replaced each time the sheet opens.
        requireView().findViewById<RecyclerView>(R.id.recyclerView_aboutYourself_bottomsheetrecycler).apply{
            layoutManager=LinearLayoutManager(this@AboutYourselfFrag.context)
        }
        // Runs once at start so that restored selections can enable the next button.
        changeNextButtonVisisbility()
    }

    /**
     * Fills the shared sheet for the list named by event and then expands it; an unmatched event
     * keeps the previous header and adapter but still expands.
     */
    private fun initBottomSheetView(event:String){
        if(event == AboutYourselfEnum.CHATMATE_TRAIT.event){
            val headerTmpTxt = requireView().findViewById<TextView>(R.id.textView_aboutYourself_header)
            headerTmpTxt.text = getString(R.string.chat_mate_trait)
            onBoardingData.userData?.let {userData->
                userData.chatmateTrait?.let { list ->
                    requireView().findViewById<RecyclerView>(R.id.recyclerView_aboutYourself_bottomsheetrecycler).apply {
                        // Single-choice callback: tapping position 2 of a four-item list leaves
                        // flags false, false, true, false. It then shows the label, hides the
                        // sheet and rechecks the button.
                        adapter = BestQualityRecyclerViewAdapter(list){ position ->
                            for(i in list.indices){
                                list[i].selected = i==position

                            }
                            val selectedText = requireView().findViewById<TextView>(R.id.textView_aboutYourself_QualityInNewPersonText)
                            setSelectedText(selectedText,list[position].value)
                            bottomSheetBehaviour.state = BottomSheetBehavior.STATE_HIDDEN
                            changeNextButtonVisisbility()
                        }
                    }
                }
            }
        }else if(event == AboutYourselfEnum.LOGIN_REASONS.event){
            val headerTmpTxt = requireView().findViewById<TextView>(R.id.textView_aboutYourself_header)
            headerTmpTxt.text = getString(R.string.what_brings_you_here)
            onBoardingData.userData?.let {userData->
                userData.loginReason?.let { list ->
                    requireView().findViewById<RecyclerView>(R.id.recyclerView_aboutYourself_bottomsheetrecycler).apply {
                        // Same single-choice pattern, but the label comes from the entry's text
                        // field instead of value.
                        adapter = WhatBringsYouHereRecyclerAdapter(list){ position ->
                            for(i in list.indices){
                                list[i].selected = i==position

                            }
                            val selectedText = requireView().findViewById<TextView>(R.id.textView_aboutYourself_whatbringsText)
                            setSelectedText(selectedText,list[position].text)
                            bottomSheetBehaviour.state = BottomSheetBehavior.STATE_HIDDEN
                            changeNextButtonVisisbility()
                        }
                    }
                }
            }
        }else if(event == AboutYourselfEnum.MY_BEST_TRAIT.event) {
            val headerTmpTxt = requireView().findViewById<TextView>(R.id.textView_aboutYourself_header)
            headerTmpTxt.text = getString(R.string.your_best_quality)
            onBoardingData.userData?.let {userData->
                userData.myBestTrait?.let { list ->
                    requireView().findViewById<RecyclerView>(R.id.recyclerView_aboutYourself_bottomsheetrecycler).apply {
                        adapter = BestQualityRecyclerViewAdapter(list){ position ->
                            for(i in 0 until list.count()){
                                list[i].selected = i==position

                            }
                            // The label is read back through onBoardingData; if value is null, the
                            // sheet stays open and the button is not rechecked.
                            onBoardingData.userData?.myBestTrait?.get(position)?.value?.let { it1->
                                val selectedText = requireView().findViewById<TextView>(R.id.textView_aboutYourself_bestQualityText)
                                setSelectedText(selectedText,it1.toString())
                                bottomSheetBehaviour.state = BottomSheetBehavior.STATE_HIDDEN
                                changeNextButtonVisisbility()
                            }

                        }
                    }
                }
            }

        }
        // Expanding after the adapter swap makes the sheet open on the new list.
        bottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
    }
    override fun onPause() {
        super.onPause()
        // Stores the selections so that later screens, or a return to this one, see them.
        sessionManager.setOnBoardingData(onBoardingData)
    }

   /**
    * The next button is enabled only when all three lists have a selected entry; an empty or null
    * list leaves its flag false.
    */
   fun changeNextButtonVisisbility(){
        var qualityInYour = false
        onBoardingData.userData?.chatmateTrait?.let {
            it.forEach {
                if(it.selected) qualityInYour=true
            }
        }
        var whatBrings = false
       onBoardingData.userData?.loginReason?.let {
           it.forEach {
               if(it.selected) whatBrings=true
           }
       }
       var yourBQ = false
       onBoardingData.userData?.myBestTrait?.let {
           it.forEach {
               if(it.selected) yourBQ=true
           }
       }
       // !(!whatBrings || !qualityInYour || !yourBQ) equals all three being true. For example,
       // with the best trait unpicked the button stays disabled. If the activity or the button is
       // missing, nothing changes.
       getActivity()?.findViewById<ImageButton>(R.id.nextBtnObFrag)?.isEnabled = !(!whatBrings || !qualityInYour || !yourBQ)


   }

    /**
     * Shows a chosen label and switches its color to black, marking the field as filled.
     */
    fun setSelectedText(textView:TextView,text:String?){
        textView.text = text
        textView.setTextColor(textView.resources.getColor(android.R.color.black))
    }
}
