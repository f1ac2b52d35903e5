/*
 * Hosts a child fragment container for one tab. onCreate wraps the child FragmentManager in an
 * ActiivtyStack, keeps the manager in the static fm and appends the stack to
 * IndexFragment.fragmentStack. onCreateView inflates the layout and posts a task that puts a first
 * fragment on stack index 0 and adds it to the container. That fragment is FlowercakeHfxy, given
 * storeId and titleName from IndexFragment, when IndexFragment.huodong equals "活动", and Fragment1
 * otherwise.
 */
package com.cyvaza.srs.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvaza.srs.R;
import com.cyvaza.srs.main.xhdg.FlowercakeHfxy;

public class FragmentLayout extends Fragment {
	private View layoutView = null;
	public static FragmentManager fm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fm is static, so it holds the manager of the most recently created instance.
		fm = getChildFragmentManager();
		IndexFragment.fragmentStack.add(new ActiivtyStack(fm));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragmentlayout,null);
		// Run on the main thread, which also handles the tab clicks and back presses that
		// use the stack.
		layoutView.post(new Runnable() {
			@Override
			public void run() {
				// The view is made again each time the tab comes back; the stack keeps its
				// fragments, so only an empty stack gets one.
				if (IndexFragment.fragmentStack.get(0).getFragmentSize() > 0) {
					return;
				}
				if(IndexFragment.huodong.equals("活动")){
					FragmentTransaction ft = fm.beginTransaction();
					FlowercakeHfxy flowercakeHfxy = new FlowercakeHfxy();
					Bundle bundle = new Bundle();
					bundle.putString("storeId", IndexFragment.storeId);
					bundle.putString("titleName", IndexFragment.titleName);
					flowercakeHfxy.setArguments(bundle);
					IndexFragment.fragmentStack.get(0).pushActivity(flowercakeHfxy);	
					ft.add(R.id.realtabcontent_fragmentlayout, IndexFragment.fragmentStack.get(0).currentActivity());
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					// Records the add on the child manager's back stack as well, so popping that
					// back stack removes the fragment.
					ft.addToBackStack(null);
					// commitAllowingStateLoss does not throw if state has already been saved, at
					// the cost that the add can be lost on restore.
					ft.commitAllowingStateLoss();
				}else{
					FragmentTransaction ft = fm.beginTransaction();
					IndexFragment.fragmentStack.get(0).pushActivity(new Fragment1());	
					ft.add(R.id.realtabcontent_fragmentlayout, IndexFragment.fragmentStack.get(0).currentActivity());
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
			}
		});
		return layoutView;
	}
}
