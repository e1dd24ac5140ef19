/*
 * Lists canned responses as key and value rows and hands the tapped value to the rest of the app.
 * Both setCannedResponseList and setFilter swap in the given list as is and redraw, so the rows
 * shown are whatever was last passed to either. A tap stores the value in a shared field and then
 * calls the shared callback service, or shows a no-internet toast when there is no socket.
 */
package reve.revechat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import reve.revechat.R;
import reve.revechat.common.CommonVariable;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.CannedResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.CallbackService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.CallbackServiceImpl;

public class CannedResponseAdapter extends RecyclerView.Adapter<CannedResponseAdapter.ViewHolder> {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Holds the caller's list itself, not a copy, and is null until one of the setters runs;
	 * getItemCount needs it set.
	 */
	private ArrayList<CannedResponse> mCannedResponseArrayList;
	CallbackService callbackService = CallbackServiceImpl.INSTANCE;

	public CannedResponseAdapter(Context mContext) {

		this.mContext = mContext;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public void setCannedResponseList(ArrayList<CannedResponse> cannedResponseList) {

		mCannedResponseArrayList = cannedResponseList;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = mLayoutInflater.inflate(R.layout.item_canned_response, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {

		final CannedResponse cannedResponse = mCannedResponseArrayList.get(position);
		holder.textCannedKey.setText(cannedResponse.getKey());
		holder.textCannedValue.setText(cannedResponse.getValue());

		holder.layoutCannedResponse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a null socket counts as offline here; whether it is open is not checked.
				if (CommonVariable.webSocket != null) {
					// The value is stored before the callback so it is already in place when
					// onCannedResponseSelected runs.
					CommonVariable.cannedResponse = cannedResponse.getValue();
					callbackService.onCannedResponseSelected();
				} else {
					Toast.makeText(mContext, R.string.common_no_internet_toast, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public int getItemCount() {

		return mCannedResponseArrayList.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		TextView textCannedKey, textCannedValue;
		LinearLayout layoutCannedResponse;

		ViewHolder(View itemView) {
			super(itemView);

			layoutCannedResponse = itemView.findViewById(R.id.layout_canned_response);
			textCannedKey = itemView.findViewById(R.id.text_canned_key);
			textCannedValue = itemView.findViewById(R.id.text_canned_value);
		}
	}

	/**
	 * Works the same as setCannedResponseList; the caller supplies the already filtered list.
	 */
	public void setFilter(ArrayList<CannedResponse> cannedResponse){
		mCannedResponseArrayList = cannedResponse;
		notifyDataSetChanged();
	}

}
