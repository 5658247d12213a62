/*
 * Finds the web service URL and server version through autodiscover and sets the matching request
 * version on a Service. It then subscribes to new inbox mail and reads streaming event responses
 * from one open stream. Reading stops when the server reports the connection closed, when an error
 * response arrives, or when more than 60 seconds have passed since the stream opened. The finally
 * block unsubscribes with the id from the subscribe response, however the loop ends.
 */
package com.midator.platform.services.exchange.test;

import com.midator.platform.services.exchange.AutodiscoverService;
import com.midator.platform.services.exchange.ExchangeHelper;
import com.midator.platform.services.exchange.OutlookProvider;
import com.midator.platform.services.exchange.ResponseClass;
import com.midator.platform.services.exchange.Service;
import com.midator.platform.services.exchange.enums.ConnectionStatus;
import com.midator.platform.services.exchange.enums.RequestServerVersion;
import com.midator.platform.services.exchange.enums.StandardFolder;
import com.midator.platform.services.exchange.exceptions.AutodiscoverException;
import com.midator.platform.services.exchange.exceptions.ServiceException;
import com.midator.platform.services.exchange.protocols.ExchangeProtocol;
import com.midator.platform.services.exchange.suscription.EventType;
import com.midator.platform.services.exchange.suscription.StreamingEventsResponse;
import com.midator.platform.services.exchange.suscription.StreamingSubscription;
import com.midator.platform.services.exchange.suscription.SubscribeResponse;

import java.io.InputStream;

public class StreamingTestSubscription {
    public static void main(String[] args) {
        try {
            String server = null;
            String version = null;
            AutodiscoverService autodiscoverService = new AutodiscoverService("https://autodiscover-s.outlook.com/autodiscover/autodiscover.xml", "user","pwd");
            OutlookProvider outlookProvider = null;
            try {
                // A failed lookup leaves server null, and the streaming part is skipped.
                outlookProvider = autodiscoverService.autodiscoverOutlookProvider("user");
            } catch (ServiceException e) {
                System.out.println("ERROR service:"+e.getMessage() + " " + e.getCause());
            } catch (AutodiscoverException e) {
                System.out.println("ERROR Autodicover:"+e.getMessage() + " " + e.getCause());
            }
            try {
                if(outlookProvider!=null && outlookProvider.getAccount()!=null) {
                    ExchangeProtocol exchangeProtocol = outlookProvider.getAccount().getExchangeProtocol();
                    if(exchangeProtocol!=null) {
                        server = exchangeProtocol.getExchangeWebServiceUrl();
                        version = exchangeProtocol.getServerVersion();
                    }
                }
            }
            catch (Exception e) {
                System.out.println("ERROR reading outlookProvider:"+e.getMessage() + " " + e.getCause());
            }

            if(server!=null) {
                Service service = new Service(server,"user","pwd");
                // The discovered version string is converted to a RequestServerVersion and set
                // before subscribe, so every later request carries it.
                RequestServerVersion ExchVersion = ExchangeHelper.arev(version);
                service.setRequestServerVersion(ExchVersion);
                StreamingSubscription subscription = new StreamingSubscription(StandardFolder.INBOX, EventType.NEW_MAIL);
                SubscribeResponse response = service.subscribe(subscription);
                // The id is kept so the finally block can unsubscribe even when reading the stream
                // throws.
                String subscriptionId = response.getSubscriptionId();
                InputStream responseStream = service.getStreamingEvents(response.getSubscriptionId(),30);
                // The start time is in whole seconds, matching the end time read inside the loop.
                Long start = System.currentTimeMillis()/1000;

                try{
                    StreamingEventsResponse eventsResponse;
                    do{
                        // Each pass builds a new response object from the same open stream.
                        eventsResponse = new StreamingEventsResponse(responseStream);
                        System.out.println("New mails:"+eventsResponse.getNotifications().size());
                        // CLOSED is checked before ERROR, so a closed connection ends the loop
                        // without printing any error.
                        if(eventsResponse.getConnectionStatus()==ConnectionStatus.CLOSED){
                            break;
                        }
                        else if(eventsResponse.getResponseClass()==ResponseClass.ERROR){
                            // The XML message and the message of the error response are printed
                            // before the loop stops.
                            System.out.println(eventsResponse.getXmlMessage());
                            System.out.println(eventsResponse.getMessage());
                            break;
                        }
                        Long end = System.currentTimeMillis()/1000;
                        // The elapsed time is checked only after a response is read; for example,
                        // a start of 1000 and an end of 1061 give 61, which stops the loop.
                        if(end - start > 60){
                            break;
                        }
                    }
                    while(true);
                }
                finally{
                    // This runs on every exit from the loop, including an exception thrown while
                    // reading the stream.
                    service.unsubscribe(subscriptionId);
                }
            }
        } catch (ServiceException e) {
            // A ServiceException from subscribe, the stream or unsubscribe ends here; any other
            // exception goes to the generic handler.
            System.out.println(e.getMessage());
            System.out.println(e.getXmlMessage());
            e.printStackTrace();
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }


    }
}
