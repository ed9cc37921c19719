/*
 * A RelativeLayout whose child views each hold a stamp image backed by a TransitionDrawable.
 * setGrantedStamp resets every stamp, then runs a 200 ms reverse transition on the first count of
 * them, capped at the number of children. Each constructor also reads a special login bonus flag
 * from AdInfoDatabase.
 */
package jp.co.gartavia.view;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.raltato.comic.util.Logger2;

/**
 * スタンプビュー
 */
public class StampView extends RelativeLayout {

	private int stampCount = 0;
	private List<View> stamps = new ArrayList<View>();
	private int grantedCount;
	private boolean specialBonus = false;
	
	public StampView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadSpecialBonus();
	}

	public StampView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadSpecialBonus();
	}

	public StampView(Context context) {
		super(context);
		loadSpecialBonus();
	}
	
	//スペシャルボーナス時か確認
	private void loadSpecialBonus(){
		// Queried in every constructor, so the flag reflects the database at the time the view is
		// created.
		AdInfoDatabase infoDb = AdInfoDatabase.with(getContext());
		specialBonus = infoDb.GetIsSpecialLoginBonus();
	}

	public void setGrantedStamp(int count){
		Logger2.d("Stamp setGrantedStamp count:"+count);
		// Caps the requested count at the number of children: with 5 stamps, a count of 8 animates
		// 5 and a count of 2 animates 2.
		stampCount = getChildCount();
		if(stampCount < count){
			grantedCount = stampCount;
		} else {
			grantedCount = count;
		}
		
		// Every stamp is reset first, so a smaller count on a later call does not leave earlier
		// stamps transitioned.
		for (int stampIndex = 0; stampIndex < getChildCount(); stampIndex++) {
			ImageView stampImage = (ImageView) getChildAt(stampIndex).findViewById(R.id.image_stamp);
			TransitionDrawable tDrawable = (TransitionDrawable) stampImage.getDrawable();
			tDrawable.resetTransition();
		}
		// The cast assumes each child's image_stamp holds a TransitionDrawable; only the first
		// grantedCount stamps are transitioned.
		for (int stampIndex = 0; stampIndex < grantedCount; stampIndex++) {
			ImageView stampImage = (ImageView) getChildAt(stampIndex).findViewById(R.id.image_stamp);
			TransitionDrawable tDrawable = (TransitionDrawable) stampImage.getDrawable();
			tDrawable.reverseTransition(200);
		}
	}
	
}
