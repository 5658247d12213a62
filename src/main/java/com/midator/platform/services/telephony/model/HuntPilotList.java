/*
 * Wraps a collection of HuntsPilot objects as the XML root huntPilotList, writing each member as
 * its own huntPilotList element because the annotated field carries that name.
 */
package com.midator.platform.services.telephony.model;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "huntPilotList")
@XmlAccessorType(XmlAccessType.NONE)
public class HuntPilotList {
	
	private static final long serialVersionUID = 1L;
	
	@XmlElement(name = "huntPilotList")
	private Collection<HuntsPilot> huntPilotList = new ArrayList<HuntsPilot>();
	
	public HuntPilotList(){
		
	}
	
	/**
	 * Keeps the passed collection itself, so later changes to it show up here, and a null argument
	 * replaces the empty default list.
	 */
	public HuntPilotList(Collection<HuntsPilot> h){
		this.huntPilotList = h; 
	}
	
	public Collection<HuntsPilot> getHuntPilotList() {
		return huntPilotList;
	}
	public void setCallHistory(Collection<HuntsPilot> hl) {
		this.huntPilotList = hl;
	}
	
	@Override
	public String toString() {
		return "Call History [callHistory=" + huntPilotList + "]";
	}
	
	
	

}
