/*
 * Holds the user list most recently stored for the people screen and returns it whole, filtered to
 * friends, or filtered to users on the current check-in's train on the same day.
 */
package org.brirelia.activities.people;

import android.content.Context;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.Checkin;
import org.brirelia.model.Proxy;
import org.brirelia.people.User;

public class UsersProxy extends Proxy {

	/**
	 * Key under which the model registry holds this proxy.
	 */
	public static String NAME = "users.proxy";

	public List<User> users;

	public UsersProxy() {
		super(NAME);
	}
	
	public void setUsersList(List<User> usersList){
		this.users = usersList;
	}
	
	public List<User> getAllUsersList(){
		return this.users;
	}

	/**
	 * A null list gives a new empty list; ALL and any type other than CHEKIN_USER and FRIENDS
	 * return the stored list itself.
	 */
	public List<User> getUsersList(Context context , UserTypeEnum userType) {
		if(this.users==null){
			return new ArrayList<User>();
		}
		else if(userType.equals(UserTypeEnum.CHEKIN_USER)){
			return receiveCheckinedUsersList(users,context);	
		}else if(userType.equals(UserTypeEnum.FRIENDS)){
			return receiveFriendsList(users);
		}else{
			return this.users;
		}
	}
	
	private ArrayList<User> receiveFriendsList(List<User> usersList){
		ArrayList<User> friendsList = new ArrayList<User>();
		for(User user:usersList){
			if(user.isFriend())
				friendsList.add(user);
		}
		return friendsList;
	}
	
	// users on the same train as the current check-in, departing on the same day
	private ArrayList<User> receiveCheckinedUsersList(List<User> usersList,Context context){
		ArrayList<User> checkinedUsersList = new ArrayList<User>();
		
		// The context must be a BaseApplication; without a current check-in the result is empty.
		Checkin currentCheckin = ((BaseApplication)context).getDatabaseManager().getCheckins().getCurrentCheckin();
		if(currentCheckin!=null){
			Time myDepartTime = new Time();
	 		myDepartTime.set(currentCheckin.getDepartTime());
			
			for(User user:usersList){
				Time userDepartTime = new Time();
				userDepartTime.set(user.getDepartTime());
				// Comparing formatted day strings ignores the time of day, so departures at 08:00
				// and 22:30 on one date both match.
				if(user.getTrainNumber().equals(currentCheckin.getTrainNumber())&&userDepartTime.format("%d.%m.%Y").equals(myDepartTime.format("%d.%m.%Y"))){
					checkinedUsersList.add(user);
				}
			}
		}
		return checkinedUsersList;		
	}

}
