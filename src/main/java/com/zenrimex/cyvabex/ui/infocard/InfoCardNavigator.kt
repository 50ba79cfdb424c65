package com.zenrimex.cyvabex.ui.infocard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.zenrimex.cyvabex.model.Person
import com.cyvabex.R

/**
 * Hosts the info cards of InfoActivity: the first card is the person's info card, and a card
 * opened from it stacks on top. closeCard closes the top card, or the activity with the last one.
 * While interaction is off (a card's request is running) touches don't reach the cards.
 *
 * The person card is the InfoFragment of this package, with all the launch options: the person,
 * the delete-chat entry, the group, the friend-request state, the path it was opened from and
 * whether the friend functions show.
 */
class InfoCardNavigator : Fragment() {

    private var interactionEnabled = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return object : FrameLayout(inflater.context) {
            override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
                return !interactionEnabled || super.onInterceptTouchEvent(ev)
            }

            override fun onTouchEvent(event: MotionEvent): Boolean {
                return !interactionEnabled || super.onTouchEvent(event)
            }
        }.apply { id = R.id.fragment_container }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the restored card is reused.
        if (savedInstanceState == null) {
            val card = InfoFragment().apply { arguments = Bundle(requireArguments()) }
            childFragmentManager.beginTransaction().add(R.id.fragment_container, card).commit()
        }
    }

    fun setInteractionEnabled(enabled: Boolean) {
        interactionEnabled = enabled
    }

    fun closeCard() {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
        } else {
            activity?.finish()
        }
    }

    companion object {

        /**
         * The navigator's arguments are the person card's arguments.
         */
        fun start(activity: InfoActivity, person: Person, showDeleteChat: Boolean, isFriendRequest: Boolean,
                  groupId: String?, fromPage: String?, showFriendFunctions: Boolean) {
            val navigator = InfoCardNavigator().apply {
                arguments = InfoFragment.newInstance(person, showDeleteChat, groupId, isFriendRequest, fromPage,
                        showFriendFunctions).arguments
            }
            activity.supportFragmentManager.beginTransaction().add(R.id.container, navigator).commit()
        }
    }
}
