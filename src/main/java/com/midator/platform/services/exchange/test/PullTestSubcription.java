/*
 * Finds the web service URL through autodiscover, then creates a pull subscription for new mail in
 * the inbox. It waits one minute, fetches the events queued in that time with a single getEvents
 * call, and prints each new message. It unsubscribes on both the normal path and the error path.
 * The SubscribeResponse links subscribe, getEvents and unsubscribe, so those calls must run in
 * that order on the same Service.
 */
package com.midator.platform.services.exchange.test;

import com.midator.platform.services.exchange.AutodiscoverService;
import com.midator.platform.services.exchange.ItemId;
import com.midator.platform.services.exchange.OutlookProvider;
import com.midator.platform.services.exchange.Service;
import com.midator.platform.services.exchange.enums.StandardFolder;
import com.midator.platform.services.exchange.exceptions.AutodiscoverException;
import com.midator.platform.services.exchange.exceptions.ServiceException;
import com.midator.platform.services.exchange.msg.Message;
import com.midator.platform.services.exchange.protocols.ExchangeProtocol;
import com.midator.platform.services.exchange.responses.GetEventsResponse;
import com.midator.platform.services.exchange.suscription.Event;
import com.midator.platform.services.exchange.suscription.EventType;
import com.midator.platform.services.exchange.suscription.NewMailEvent;
import com.midator.platform.services.exchange.suscription.Notification;
import com.midator.platform.services.exchange.suscription.PullSubscription;
import com.midator.platform.services.exchange.suscription.SubscribeResponse;

public class PullTestSubcription {
    public static void main(String[] args) {
        try {
            String server = null;
            String version = null;
            AutodiscoverService autodiscoverService = new AutodiscoverService("https://autodiscover-s.outlook.com/autodiscover/autodiscover.xml", "user","pwd");
            OutlookProvider outlookProvider = null;
            try {
                // A failed lookup only prints a message, so server stays null and nothing more
                // happens.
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

                String newWatermark = null;
                // The subscription covers INBOX and NEW_MAIL events only.
                PullSubscription subscription = new PullSubscription(StandardFolder.INBOX, EventType.NEW_MAIL);
                // The whole response is kept because getEvents needs it and unsubscribe needs its
                // id.
                SubscribeResponse subscribeResponse = service.subscribe(subscription);
                //You should wait for some time and then, call service.GetEvents request.
                //If your mailbox does not have new emails during that time, the response will be empty.
                //If you have new emails, response will have items that are subscribed.
                Thread.currentThread().join(60000); //wait a minute
                // Only events queued during the wait are returned; a mailbox with no new mail
                // gives an empty list.
                GetEventsResponse eventsResponse = service.getEvents(subscribeResponse);
                Notification notification = eventsResponse.getNotification();
                // Any Throwable in the loop unsubscribes and returns without printing it, so the
                // subscription is released on the error path too.
                try{
                    for(int i=0; i<notification.getEvents().size(); i++){
                        // The watermark is taken from every event, whatever its type, so after the
                        // loop it holds the last event's value.
                        newWatermark = ((Event)notification.getEvents().get(i)).getWatermark();
                        // Only NewMailEvent entries lead to a message fetch; other events only
                        // update the watermark.
                        if(notification.getEvents().get(i) instanceof NewMailEvent){
                            NewMailEvent newMailEvent = (NewMailEvent)notification.getEvents().get(i);
                            // The event id is cast to ItemId so getMessage can fetch the full
                            // message.
                            ItemId itemId = (ItemId)newMailEvent.getId();
                            Message message =  service.getMessage(itemId);
                            System.out.println("NEW EMAIL: ");
                            //we may display also message parameters here (From, To, Cc etc.)
                            System.out.println(message.getDisplayName());
                            System.out.println(message.getSubject());     //Subject
                            System.out.println(message.getSubject());     //Subject
                            System.out.println(message.getReceivedTime());
                        }
                    }
                }
                catch(Throwable e){
                    service.unsubscribe(subscribeResponse.getSubscriptionId());
                    return;
                }
                // This is the normal-path unsubscribe, reached after every event was handled.
                service.unsubscribe(subscribeResponse.getSubscriptionId());
            }
        } catch (ServiceException e) {
            // Failures in subscribe, getEvents, getMessage or unsubscribe are printed here with
            // the XML message from the server.
            System.out.println(e.getMessage());
            System.out.println(e.getXmlMessage());
            e.printStackTrace();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
