/*
 * Supplies the rows and the single sticky header for a list where the user sets the starting
 * lineup of their team in one league. The constructor loads the league, the user's team and its
 * lineup roster; getView shows each slot's player, weekly projection, this week's opponent and
 * kickoff time, lock state and an edit button. Tapping edit records the starter to bench and opens
 * a dialog whose rows come from EditDialogAdapter; picking a row records the player to add and
 * starts EditLineupTask, whose result reloads the roster and redraws the list. The row listeners,
 * the dialog adapter and the task all share mPlayerToBench, mPlayerToAdd, the open dialog and the
 * progress dialog. RosterTutorial runs a chain of four dialogs while no completion flag is stored.
 */
package com.evrabex.fantasyNFL.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.evrabex.fantasyNFL.Constants;
import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.activities.PlayerCardActivity;
import com.evrabex.fantasyNFL.model.FantasyLeague;
import com.evrabex.fantasyNFL.model.FantasyTeam;
import com.evrabex.fantasyNFL.model.Player;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.ServerErrorException;
import com.evrabex.fantasyNFL.utils.SharedPreferencesHelper;
import com.evrabex.fantasyNFL.views.CustomAlertDialog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Implements StickyListHeadersAdapter as well as BaseAdapter, so it must supply both row views and
 * header views; every row reports the same header id.
 */
public class LineupAdapter extends BaseAdapter implements StickyListHeadersAdapter{
	
	private static final String TAG = "LineupAdapter";

    
    /**
     * Starter chosen for benching; set when a row's edit button is tapped and read by
     * EditLineupTask.
     */
    private Player mPlayerToBench;
    /**
     * Replacement chosen in the dialog; assigned only when the picked player is not an empty slot.
     */
    private Player mPlayerToAdd;
    
    private LayoutInflater inflater;
    private FantasyLeague mLeague;
    private FantasyTeam myTeam;
    /**
     * Rows in display order; replaced after a successful lineup edit and by refreshLeagueData.
     */
    private List<Player> myRoster;
    
    private AlertDialog mEditLineupAlertDialog;
	private ProgressDialog mProgressDialog;
	/**
	 * Non-null while a lineup edit is running, which stops a second tap from starting another
	 * task; reset in onEditLineupTaskResult.
	 */
	private EditLineupTask mEditLineupTask;
	
	/**
	 * Both formatters are created lazily on first use and then reused for every row.
	 */
	private DateFormat mServerDateFormatter;
	private DateFormat mGameDateFormatter;
	
	
    /**
     * Loads league, team and roster through the context at construction, and may show the roster
     * tutorial at the same time.
     */
    public LineupAdapter(Context context, String league_id) {
        inflater = LayoutInflater.from(context);
        mLeague = FantasyLeague.find(context, league_id);
        myTeam = mLeague.my_team(context);
        myRoster = mLeague.getLineupRoster(myTeam.getId());
        RosterTutorial.rosterLaunched(context);
    }
	
    public int getCount() {
        return myRoster.size();
    }

    public Object getItem(int i)
    {
        return myRoster.get(i);
    }

   /**
    * The row position doubles as the id, so ids follow the roster order rather than the player.
    */
   public long getItemId(int i)
   {
        return i;
   }

   public View getView(int position, View convertView, ViewGroup parent) {

       // A ViewHolder keeps references to children views to avoid unneccessary calls
       // to findViewById() on each row.
       final ViewHolder holder;

       // When convertView is not null, we can reuse it directly, there is no need
       // to re-inflate it. We only inflate a new View when the convertView supplied
       // by ListView is null.
       final Player player = myRoster.get(position);
       
       // A new row is inflated only when ListView has no recycled view; recycled rows reuse the
       // holder stored in their tag.
       if (convertView == null) {
           holder = new ViewHolder();
           convertView = inflater.inflate(R.layout.in_game_roster_list_row, parent, false);
           
           holder.playerName = (TextView)convertView.findViewById(R.id.playerName);
           holder.teamName = (TextView)convertView.findViewById(R.id.teamName);
           holder.position = (TextView)convertView.findViewById(R.id.position);
           holder.editButton = (Button)convertView.findViewById(R.id.edit_button);
           holder.projectionLabel = (TextView)convertView.findViewById(R.id.projectionLabel);
           holder.projectionNumber = (TextView)convertView.findViewById(R.id.projectionNumber);
           holder.vsTeam = (TextView)convertView.findViewById(R.id.vsLabel);
           holder.vsTime = (TextView)convertView.findViewById(R.id.vsTime);
           holder.lock = (ImageView)convertView.findViewById(R.id.lock);

           // The tag can be any Object, this just happens to be the ViewHolder
           convertView.setTag(holder);
           
       } else {
           // Get the ViewHolder back to get fast access to the TextViews
           // and the ImageView.
           holder = (ViewHolder) convertView.getTag();
       }
 
       // Bind the data efficiently with the holder.
       if(!player.isEmpty()){
	       // First and last names joined by a single space.
	       holder.playerName.setText(player.getFirstName() + " " + player.getLastName());
	       holder.teamName.setText(player.getTeamName());
	       
	       holder.projectionLabel.setText("Proj:");
	       // One decimal place, so a projection of 12.345 shows as "12.3" and zero as "0.0".
	       DecimalFormat df = new DecimalFormat("0.0");
	       holder.projectionNumber.setText(String.valueOf(df.format(player.getWeeklyProjection().getPoints())));
	       // A zero projection is drawn in red; any other value uses the theme color, and setting
	       // both branches keeps recycled rows from inheriting the wrong color.
	       if(player.getWeeklyProjection().getPoints()==0){
	    	   holder.projectionNumber.setTextColor(convertView.getResources().getColor(R.color.chart_red));
	       }else{
	    	   holder.projectionNumber.setTextColor(convertView.getResources().getColor(R.color.apptheme));
	       }
	      
	       
	       // The schedule is looked up by the league's current week; no schedule or no entry for
	       // that week is shown as a bye.
	       if(player.getSchedule() != null  && player.getSchedule().get(mLeague.getCurrentWeek())!= null){
	    	    
	    	    // An opponent string containing "@" is shown as it is; any other gets a "vs: "
	    	    // prefix.
	    	    if(player.getSchedule()
		    		.get(mLeague.getCurrentWeek())
		    		.get("vs").contains("@")){
		    	    holder.vsTeam.setText(player.getSchedule()
		    	    		.get(mLeague.getCurrentWeek())
		    	    		.get("vs"));
	    	    }else{
	    	    	holder.vsTeam.setText("vs: "+player.getSchedule()
	    	    			.get(mLeague.getCurrentWeek())
		    	    		.get("vs"));
	    	    }
	    	    
	    	    String gameTimeString = player.getSchedule()
	    								.get(mLeague.getCurrentWeek())
		    							.get("time");
	    	    Date gameTime = null;
	    	    try{
					// The server time is parsed as UTC; if parsing fails the stack trace is
					// printed and gameTime stays null, which blanks the time field below.
					gameTime = getServerDateFormatter().parse(gameTimeString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
	        	if(gameTime!=null){
	    	        // Shown in the device's default zone and locale as hour, minute, AM/PM marker,
	    	        // short month and day.
	    	        holder.vsTime.setText(getGameDateFormatter().format(gameTime));
	        	}else{
	        		holder.vsTime.setText(null);
	        	}
	       }else{
	    	   holder.vsTeam.setText("BYE WEEK");
	    	   holder.vsTime.setText(null);
	       }
       }else{
    	   // Empty slots blank every text field so a recycled row doesn't keep a previous player's
    	   // details.
    	   holder.playerName.setText("");
    	   holder.teamName.setText("");
    	   holder.projectionLabel.setText("");
    	   holder.projectionNumber.setText("");
    	   holder.vsTeam.setText("");
    	   holder.vsTime.setText("");
       }
       // The position label is set for every slot, empty or not.
       holder.position.setText(player.getPosition());
       
       // Edit is visible only for a starter or an empty slot that has at least one eligible bench
       // player at the same position; a bench player's row always hides it.
       if(!(player.isStarting() || player.isEmpty()) || getBenchPlayersForPosition(player.getPosition()).size() <= 0){
    	   holder.editButton.setVisibility(View.INVISIBLE);
       }else{
    	   holder.editButton.setVisibility(View.VISIBLE);
       }
       
       if(!player.isEmpty()){
	       // A locked player hides the edit button even if the check above made it visible, and
	       // shows the lock icon.
	       if(player.isLocked()){
	    	   holder.editButton.setVisibility(View.INVISIBLE);
	    	   holder.lock.setVisibility(View.VISIBLE);
	       }else{
	    	   holder.lock.setVisibility(View.INVISIBLE);
	       }
       }else{
    	   holder.lock.setVisibility(View.INVISIBLE);
       }
       
       // Starters get a dark position label and bench players a lighter gray one.
       if(player.isStarting()){
    	   holder.position.setTextColor(convertView.getResources().getColor(R.color.dark_gray));
    	   
       }else{
    	   holder.position.setTextColor(convertView.getResources().getColor(R.color.player_card_stats_gray));
       }
       
       // The listener is set again on every bind so it uses this row's player, not the player the
       // recycled view last showed.
       holder.editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view = View.inflate(v.getContext(), R.layout.edit_lineup_dialog, null);
				ListView listChoice = (ListView)view.findViewById(R.id.editLineupDialogList);
				mPlayerToBench = player;
				// Candidates are gathered again at tap time, so they reflect the roster as it is
				// then.
				List<Player> playerToBenchBackups = getBenchPlayersForPosition(player.getPosition());
				listChoice.setAdapter(new EditDialogAdapter(v.getContext(), playerToBenchBackups));
				
				// The dialog is kept in a field so a row click in EditDialogAdapter can dismiss
				// it.
				mEditLineupAlertDialog = new CustomAlertDialog(v.getContext())
					    .setTitle("Choose a player to start")
					    .setTitleColor(v.getContext().getResources().getString(R.color.apptheme))
					    .setCustomView(view, v.getContext())
					    .setIcon(R.drawable.social_add_person)
					    .setNegativeButton(android.R.string.cancel, null)
					    .show();
					
			}
		});
       
       
       
      
       convertView.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Empty slots open no player card.
				if(!player.isEmpty()){
		        	Intent playerCardIntent = new Intent(v.getContext(), PlayerCardActivity.class);
		        	playerCardIntent.putExtra("Player", player);
		    		playerCardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		v.getContext().startActivity(playerCardIntent);
				}
			}
       });
     
       
       // setBackground exists only from Jelly Bean on; older versions use setBackgroundDrawable.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
       	convertView.setBackground(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
       } else {
       	convertView.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
       }
       
       return convertView;
   }

   	
   	/**
   	 * Holds the child views of one row; EditDialogAdapter reuses it but fills only the name, team
   	 * and position fields.
   	 */
   	class ViewHolder {
	    TextView playerName;
	    TextView teamName;
	    TextView position;
	    TextView projectionLabel;
	    TextView projectionNumber;
	    TextView vsTeam;
	    TextView vsTime;
	    ImageView lock;
	    Button editButton;
	}
   	
   	/**
   	 * Returns, in roster order, the players at the given position who are not starting, not empty
   	 * and not locked; the list is empty when none qualify, which hides the edit button.
   	 */
   	private List<Player> getBenchPlayersForPosition(String position){
   		List<Player> benchPlayers = new ArrayList<Player>();
   		for(Player player : myRoster){
   			if(player.getPosition().equals(position) && !player.isStarting() && !player.isEmpty() && !player.isLocked()){
   				benchPlayers.add(player);
   			}
   		}
   		
   		return benchPlayers;
   	}
   	
   	
   	
   	/**
   	 * Lists the bench candidates in the edit dialog; a null list is treated as empty, so the
   	 * dialog just shows no rows.
   	 */
   	public class EditDialogAdapter extends BaseAdapter {

   		private LayoutInflater inflater;
	    
   		private List<Player> benchPlayers;
   	    
   		
	    public EditDialogAdapter(Context context, List<Player> bench_players) {
	        inflater = LayoutInflater.from(context);
	        if(bench_players != null){
	        	benchPlayers = bench_players;
	        }else{
	        	benchPlayers = new ArrayList<Player>();
	        }
	    }

	public int getCount() {
	    return benchPlayers.size();
	}
	
	public Object getItem(int i)
		{
		    return benchPlayers.get(i);
		}
	
	public long getItemId(int i)
	{
	    return i;
	}
	
	/**
	 * Binds one candidate row and attaches the click that commits the swap.
	 */
	public View getView(int i, View convertView, ViewGroup parent) {

	    // A ViewHolder keeps references to children views to avoid unneccessary calls
	    // to findViewById() on each row.
	    ViewHolder holder;

	    // When convertView is not null, we can reuse it directly, there is no need
	    // to re-inflate it. We only inflate a new View when the convertView supplied
	    // by ListView is null.
	    final Player playerToAdd = benchPlayers.get(i);
	    
	    if (convertView == null) {
	        holder = new ViewHolder();
	        convertView = inflater.inflate(R.layout.edit_lineup_dialog_list_row, parent, false);
	        
	        holder.playerName = (TextView)convertView.findViewById(R.id.playerName);
	        holder.teamName = (TextView)convertView.findViewById(R.id.teamName);
	        holder.position = (TextView)convertView.findViewById(R.id.position);
	        
	        // The tag can be any Object, this just happens to be the ViewHolder
	        convertView.setTag(holder);

	    } else {
	        // Get the ViewHolder back to get fast access to the TextViews.
	        holder = (ViewHolder) convertView.getTag();
	    }

	    // Bind the data efficiently with the holder.
	    holder.playerName.setText(playerToAdd.getFirstName() + " " + playerToAdd.getLastName());
	    holder.teamName.setText(playerToAdd.getTeamName());
	    holder.position.setText(playerToAdd.getPosition());
	    
	    convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the picker and blocks the screen with a progress dialog before the
				// background task starts.
				mEditLineupAlertDialog.dismiss();
				showProgress("Editing Lineup");
				
				// An empty candidate leaves mPlayerToAdd at whatever it held before.
				if(!playerToAdd.isEmpty())
					mPlayerToAdd = playerToAdd;
				
				// kick off a background task to perform the lineup change.
				if (mEditLineupTask == null) {
					// An AsyncTask can be executed only once, so a fresh task is made for each
					// edit.
					mEditLineupTask = new EditLineupTask();
					mEditLineupTask.execute();
				}
			}
		});
	   
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	convertView.setBackground(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
        } else {
        	convertView.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.cell_selector));
        }
	    
	    return convertView;
	}
	 

	
}
    
    
	    

	class HeaderViewHolder {
	    TextView text1;
	}

	/**
	 * Every header shows the same fixed title; the holder avoids repeated view lookups on recycled
	 * headers.
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
	    HeaderViewHolder holder;
	    if (convertView == null) {
	        holder = new HeaderViewHolder();
	        convertView = inflater.inflate(R.layout.header, parent, false);
	        holder.text1 = (TextView)convertView.findViewById(R.id.text1);
	        convertView.setTag(holder);
	    } else {
	        holder = (HeaderViewHolder) convertView.getTag();
	    }
	    holder.text1.setText("Set Your Starting Lineup");
	    

	    return convertView;
	}

	/**
	 * A constant id puts all rows under one header.
	 */
	public long getHeaderId(int position) {
	    return 1;
	}
	
	/**
	 * Represents an asynchronous task used to swap a bench player
	 * into the starting lineup.
	 */
	public class EditLineupTask extends AsyncTask<Void, Void, FantasyTeam> {
		/**
		 * Filled on the background thread and read in onPostExecute on the UI thread, where toasts
		 * can be shown.
		 */
		private List<Exception> exceptions = new ArrayList<Exception>();
		
		@Override
		protected FantasyTeam doInBackground(Void... params) {
			FantasyTeam lineup_team = null;
			try {
				// Sends the ids of the starter to bench and the player to add; a JSON or server
				// error leaves the result null.
				lineup_team = myTeam.editLineup(inflater.getContext(), mPlayerToBench.getId(), mPlayerToAdd.getId());
			} catch (JSONException e) {
				exceptions.add(e);
			} catch (ServerErrorException e) {
				exceptions.add(e);
			}
			return lineup_team;
			
		}

		@Override
		protected void onPostExecute(final FantasyTeam lineup_team) {
			super.onPostExecute(lineup_team);
			
			// Each caught exception produces its own toast with its message.
			for(Exception e : exceptions){
				if(inflater.getContext()!=null)
				ErrorHelper.showErrorToast(inflater.getContext(), e.getMessage());
			}
			
			// A null result with no recorded exception still gets a generic error toast.
			if(lineup_team==null && exceptions.isEmpty()){
				if(inflater.getContext()!=null)
				ErrorHelper.showErrorToast(inflater.getContext(), "Error editing lineup");
			}
			
			// Called on both success and failure so the progress dialog always closes and
			// mEditLineupTask is cleared.
			onEditLineupTaskResult(lineup_team);
		}
	}
	
	/**
	 * Clearing mEditLineupTask lets the next edit start; on success the roster is re-read from the
	 * league already held, and notifyDataSetChanged makes the list rebind every row.
	 */
	public void onEditLineupTaskResult(FantasyTeam lineup_team){
		hideProgress();
		mEditLineupTask = null;
		
		if(lineup_team != null){
			this.myRoster = this.mLeague.getLineupRoster(this.myTeam.getId());
			// updating the data and not the style? you need to call notifyDataSetChanged()
			notifyDataSetChanged();
		}
		
	}
	
	
	
	
	private void showProgress(String msg) {
		// Uses the inflater's context; since it is not cancelable it stays up until hideProgress
		// dismisses it.
		mProgressDialog = new ProgressDialog(inflater.getContext());
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
	}
	
	private void hideProgress() {
		// The null check makes a call with no dialog showing do nothing.
		if(mProgressDialog != null){
	        mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	
	/**
	 * Reloads league, team and roster by the current league id, but does not call
	 * notifyDataSetChanged, so the list redraws only when that is called.
	 */
	public void refreshLeagueData() {
		if(inflater != null && mLeague != null){
			this.mLeague = FantasyLeague.find(inflater.getContext(), this.mLeague.getId());
	        this.myTeam = this.mLeague.my_team(inflater.getContext());
	        this.myRoster = this.mLeague.getLineupRoster(this.myTeam.getId());
		}
    }
	
	
	public DateFormat getServerDateFormatter() {
        if (mServerDateFormatter == null) {
        	// Quotes the literal T and Z and fixes the zone to UTC, so the server's times are read
        	// as UTC whatever the device zone is.
        	mServerDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        	mServerDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return mServerDateFormatter;
    }
    
    public DateFormat getGameDateFormatter() {
        if (mGameDateFormatter == null) {
        	// No zone is set, so times come out in the device's default zone.
        	mGameDateFormatter = new SimpleDateFormat("h:mm aa, MMM d", Locale.getDefault());
        }
        return mGameDateFormatter;
    }
	
	
    public static class RosterTutorial {

    	
		public static void rosterLaunched(Context context) {
			// A missing preference means the tutorial has not yet been shown.
			String lineupTutorialsCompleted = SharedPreferencesHelper.getData(context, Constants.LINEUP_WELCOME_MESSAGE, null);
			if(lineupTutorialsCompleted==null){
				showTutorialOne(context);
				// The flag is saved right after the first dialog appears, so the tutorial is not
				// shown again even if the user exits the chain early.
				SharedPreferencesHelper.saveData(context, Constants.LINEUP_WELCOME_MESSAGE, "true");
			}
		}
		
		/**
		 * Each step's positive button opens the next step and the negative button ends the chain.
		 */
		public static void showTutorialOne(final Context mContext){
			new CustomAlertDialog(mContext)
	        .setTitle("Tutorial 1/4")
	        .setTitleColor(mContext.getResources().getString(R.color.apptheme))
	        .setMessage(R.string.roster_tutorial_one)
	        .setPositiveButton(R.string.tutorial_next, new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialogInterface, int which) {
	                showTutorialTwo(mContext);
	            }
	        })
	        .setNegativeButton(R.string.tutorial_exit, null)
	        .show();
		}
		
		public static void showTutorialTwo(final Context mContext){
			new CustomAlertDialog(mContext)
	        .setTitle("Tutorial 2/4")
	        .setTitleColor(mContext.getResources().getString(R.color.apptheme))
	        .setMessage(R.string.roster_tutorial_two)
	        .setPositiveButton(R.string.tutorial_next, new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialogInterface, int which) {
	                showTutorialThree(mContext);
	            }
	        })
	        .setNegativeButton(R.string.tutorial_exit, null)
	        .show();
		}
		
		public static void showTutorialThree(final Context mContext){
			new CustomAlertDialog(mContext)
	        .setTitle("Tutorial 3/4")
	        .setTitleColor(mContext.getResources().getString(R.color.apptheme))
	        .setMessage(R.string.roster_tutorial_three)
	        .setPositiveButton(R.string.tutorial_next, new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialogInterface, int which) {
	                showTutorialFour(mContext);
	            }
	        })
	        .setNegativeButton(R.string.tutorial_exit, null)
	        .show();
		}
		
		/**
		 * The final step offers only a close button.
		 */
		public static void showTutorialFour(final Context mContext){
			new CustomAlertDialog(mContext)
	        .setTitle("Tutorial 4/4")
	        .setTitleColor(mContext.getResources().getString(R.color.apptheme))
	        .setMessage(R.string.roster_tutorial_four)
	        .setPositiveButton(R.string.tutorial_close, null)
	        .show();
		}
	}
	
}
