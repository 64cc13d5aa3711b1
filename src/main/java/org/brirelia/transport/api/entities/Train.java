/*
 * A train search result. It adds the train's seat classes and a session id to the trip data in
 * Transport, and both are read from JSON only. It inherits getTransportType from Transport, which
 * reports TRAIN.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Train extends Transport{
	
	@SerializedName("classes")
	@Expose(serialize =false)
	private List<TrainClass> listTrainClasses;
	
	@SerializedName("session_id")
	@Expose(serialize =false)
	private String sessionId;
	
	public List<TrainClass> getListTrainClasses() {
		return listTrainClasses;
	}
	public void setListTrainClasses(List<TrainClass> listTrainClasses) {
		this.listTrainClasses = listTrainClasses;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
}
