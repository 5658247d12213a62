/*
 * Wraps a collection of Rule objects so JAXB can marshal them under a single rules root element.
 * With access type NONE only the annotated collection is bound, and each member is written as a
 * dialRule element.
 */
package com.midator.platform.services.telephony.model;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "rules")
@XmlAccessorType(XmlAccessType.NONE)
public class Rules implements Serializable{

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "dialRule")
	private Collection<Rule> rules;
	
	/**
	 * JAXB uses the no-argument constructor to create the wrapper when unmarshalling.
	 */
	public Rules(){
		
	}
	public Rules(Collection<Rule> rules){
		this.rules = rules;
	}

	public Collection<Rule> getRules() {
		return rules;
	}

	public void setRules(Collection<Rule> rules) {
		this.rules = rules;
	}
	@Override
	public String toString() {
		return "Rules [rules=" + rules + "]";
	}
	
	
	
}
