/*
 * Search entry screen: a text field with a clear button that appears only while the field has
 * text. Pressing Enter opens SearchResultActivity with the trimmed text as the "key" extra. A flag
 * stops repeated launches until this screen is resumed again.
 */
package activity.news;

import activity.BaseActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalretra.qzt.R;

public class SearchActivity extends BaseActivity {

	private EditText mEtSearch = null;
	private ImageButton mBtnClearSearchText = null;
	Activity activity;
	/**
	 * Set when a search is launched and cleared in onResume, so a launch happens only once per
	 * visit to this screen.
	 */
	private boolean hasStartActivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		activity = this;
		
		((TextView) this.findViewById(R.id.page_head_title)).setText("搜索");

		initSearchBar();
	}

	private void initSearchBar() {

		mEtSearch = (EditText)findViewById(R.id.searche_et);
		mBtnClearSearchText = (ImageButton)findViewById(R.id.searche_clean);

		mEtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button tracks the text length after each edit, including edits made by
				// the clear button itself.
				int textLength = mEtSearch.getText().length();
				if (textLength > 0) {
					mBtnClearSearchText.setVisibility(View.VISIBLE);
				} else {
					mBtnClearSearchText.setVisibility(View.GONE);
				}
			}
		});

		mBtnClearSearchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtSearch.setText("");
				mBtnClearSearchText.setVisibility(View.GONE);
			}
		});

		mEtSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// onKey fires for both the key-down and the key-up of Enter; the flag lets only
				// the first of them start the results screen.
				if (keyCode == KeyEvent.KEYCODE_ENTER && !hasStartActivity) {
					hasStartActivity = true;
					String searchKey = mEtSearch.getText().toString().trim();
					Intent intent = new Intent(activity, SearchResultActivity.class);
					intent.putExtra("key", searchKey);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				// Returning false leaves the key event to the EditText's own handling.
				return false;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// The user has come back, so Enter may start a new search.
		hasStartActivity = false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The reverse slide animation is paired with the forward one used when this screen was
		// opened.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
}
