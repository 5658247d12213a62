package com.midator.platform.services.telephony.model;

/** Connection relationship status. */
public enum ConnectionStatus {

    CREATED,

    /** Connection is in a CONNECTED state. */
    CONNECTED,

    /** Connection is in a DISCONNECTED state. */
    DISCONNECTED,
    
    INPROGRESS,
    
    /** Connection is in an Alerting state. */
    ALERTING,
    
    HELD,
    UNHELD,
    
    FAILED,
    
    TRANSFERRED, 
    
    PARKED,
    
    UNPARKED,
    
    TALKING,
        
    ESTABLISHED,

    ACTIVE,

    INUSE,
    
    BRIDGE;
}
