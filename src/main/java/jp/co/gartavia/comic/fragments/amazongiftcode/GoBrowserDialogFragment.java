/*
 * Shows a dialog that sends the user to an external browser, configured by the extra_comic_id,
 * comic_url and browser_url arguments. When a comic id is given, the top button opens comic_url
 * (or browser_url if comic_url is empty) and a second button opens browser_url. Otherwise only the
 * top button is shown, and it opens browser_url. getArguments must not be null, since onCreateView
 * reads from it directly.
 */
package jp.co.gartavia.comic.fragments.amazongiftcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

public final class GoBrowserDialogFragment extends DialogFragment{

	private TextView dialogText;
	private Button topButton;
	private Button listButton;
	private View closeView;

	/**
	 * -1 means "no comic"; it selects the one-button layout and text. Bundle.getLong returns 0 for
	 * a missing key, and 0 counts as a comic.
	 */
	long comicId = -1;
	String comicUrl = "";
	String browserUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
	    // The default dialog, with no title and no cancelling on outside touches, so only a button
	    // or the close view dismisses it.
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setCanceledOnTouchOutside(false);
	    return dialog;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_go_browser_dialog, null);
	    Bundle bundle = getArguments();
	    this.comicId =  bundle.getLong("extra_comic_id");
	    this.comicUrl = bundle.getString("comic_url");
	    this.browserUrl = bundle.getString("browser_url");

		Logger2.i("+ GoBrowserDialogFragment mComicId:"+this.comicId + " mComicUrl:"+this.comicUrl + " mBrowserUrl:"+this.browserUrl);

		this.dialogText = (TextView) view.findViewById(R.id.dialog_text);

		this.topButton = (Button) view.findViewById(R.id.btn_top);
		this.listButton = (Button) view.findViewById(R.id.btn_list);
		this.closeView = view.findViewById(R.id.dialog_menu_close);

		// With a comic, both buttons show; without one, the list button is gone and the top button
		// takes over the list role.
		if(this.comicId != -1){
			this.topButton.setText(R.string.go_browser);
			this.listButton.setText(R.string.another_list);
			this.listButton.setVisibility(View.VISIBLE);
		}else{
			this.topButton.setText(R.string.browser_list);
			this.listButton.setVisibility(View.GONE);
		}

		this.dialogText = (TextView) view.findViewById(R.id.dialog_text);

		Logger2.d("  initDescription mComicId:"+this.comicId);

		if(this.comicId != -1){
			this.dialogText.setText(getResources().getString(R.string.go_browser_dialog));
		}else{
			this.dialogText.setText(getResources().getString(R.string.browser_list_dialog));
		}

		this.topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog is dismissed before startActivity, so it does not remain when the
				// user returns from the browser.
				dismiss();
				Intent intent  = null;
				// An empty comic_url makes the comic case fall back to browser_url.
				if(comicId != -1 && !comicUrl.equals("")){
					 intent  = new Intent(Intent.ACTION_VIEW,
							 Uri.parse(comicUrl));
					startActivity(intent);
				}else{
					 intent  = new Intent(Intent.ACTION_VIEW,
							 Uri.parse(browserUrl));
					startActivity(intent);
				}
			}
		});


		this.listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent  = new Intent (Intent.ACTION_VIEW,
						Uri.parse(browserUrl));
				startActivity(intent);
			}
		});

		this.closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
