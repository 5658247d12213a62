/*
 * Wraps a collection of Terminal objects so JAXB can marshal them under a single terminals root
 * element. With access type NONE only the annotated collection is bound, and each member is
 * written as a terminal element.
 */
package com.midator.platform.services.telephony.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "terminals")
@XmlAccessorType(XmlAccessType.NONE)
public class Terminals {

  @XmlElement(name = "terminal")
  private Collection<Terminal> terminals;
  
  /**
   * JAXB uses the no-argument constructor to create the wrapper when unmarshalling.
   */
  public Terminals() {
  
  }
  
  public Terminals(Collection<Terminal> terminals) {
    this.terminals = terminals;
  }
  
  public Collection<Terminal> getTerminals() {
    return terminals;
  }

  
  public void setTerminals(Collection<Terminal> terminals) {
    this.terminals = terminals;
  }

  @Override
  public String toString() {
    return "Terminals [terminals=" + terminals + "]";
  }
  
}
