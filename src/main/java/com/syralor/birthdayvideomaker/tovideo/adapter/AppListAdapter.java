/*
 * Lists apps by name and image from a DataAppList list and opens an app's link when its row is
 * tapped. The list is kept as passed, not copied, and each row reads it when bound. A tap opens
 * the link only if Glob.isOnline passes; otherwise it shows a toast.
 */
package com.syralor.birthdayvideomaker.tovideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syralor.birthdayvideomaker.DataAppList;
import com.syralor.birthdayvideomaker.Glob;
import com.syralor.birthdayvideomaker.R;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.MyViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<DataAppList> imageModelArrayList;


    public AppListAdapter(Context ctx, ArrayList<DataAppList> imageModelArrayList) {
        mContext = ctx;
        // The inflater is made once from ctx and reused for every row.
        inflater = LayoutInflater.from(ctx);
        this.imageModelArrayList = imageModelArrayList;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.listitem_splash_adview, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.txt_appname.setText(imageModelArrayList.get(position).getApp_Name());
        // Glide loads the image link into img_app in the background.
        Glide.with(mContext).load(imageModelArrayList.get(position).getApp_ImageLink()).into(holder.img_app);

        // A new listener is set on every bind, replacing the previous one; it uses the position
        // this row was bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Glob.isOnline(mContext)){
                    try {
                        Uri uri = Uri.parse(imageModelArrayList.get(position).getApp_Link());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // FLAG_ACTIVITY_NEW_TASK lets the link open even when mContext is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);

                    }catch(Exception e ) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(mContext,"Start Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
                     return imageModelArrayList.size();

                 }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_appname;
        ImageView img_app;

        MyViewHolder(View itemView) {
            super(itemView);
            txt_appname = (TextView) itemView.findViewById(R.id.txt_appname);
            img_app = (ImageView) itemView.findViewById(R.id.img_app);

        }


    }
}
