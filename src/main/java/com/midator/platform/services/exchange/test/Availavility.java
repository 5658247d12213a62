/*
 * Looks up the Exchange web service URL for one mailbox through autodiscover, then runs two
 * free/busy availability queries for another mailbox. The first query uses a UTC context and time
 * zone, and the second uses a null context with the Eastern time zone and "GMT-4" helpers. For
 * each query, it prints the current-time status of every free/busy response, then each calendar
 * event with the status and subject that ExchangeCalendar.isBusy derives. The availability part
 * runs only when autodiscover produced a URL; otherwise it prints one line and ends.
 */
package com.midator.platform.services.exchange.test;

import com.midator.platform.services.exchange.AutodiscoverService;
import com.midator.platform.services.exchange.CalendarEventWrapper;
import com.midator.platform.services.exchange.ExchangeCalendar;
import com.midator.platform.services.exchange.FreeBusyResponseWrapper;
import com.midator.platform.services.exchange.FreeBusyStatusSubject;
import com.midator.platform.services.exchange.FreeBusyViewOptions;
import com.midator.platform.services.exchange.OutlookProvider;
import com.midator.platform.services.exchange.SerializableTimeZone;
import com.midator.platform.services.exchange.Service;
import com.midator.platform.services.exchange.entities.MailboxData;
import com.midator.platform.services.exchange.enums.FreeBusyViewType;
import com.midator.platform.services.exchange.enums.StandardTimeZone;
import com.midator.platform.services.exchange.exceptions.AutodiscoverException;
import com.midator.platform.services.exchange.exceptions.ServiceException;
import com.midator.platform.services.exchange.protocols.ExchangeProtocol;
import com.midator.platform.services.exchange.responses.AvailabilityResponse;
import com.midator.platform.services.exchange.responses.AvailabilityResponseWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Availavility {
    public static void main(String[] args) {
        String server = null;
        // The autodiscover endpoint and credentials are fixed here, and the same credentials are
        // reused for the Service below.
        AutodiscoverService autodiscoverService = new AutodiscoverService("https://autodiscover-s.outlook.com/autodiscover/autodiscover.xml", "user","pwd");
        OutlookProvider outlookProvider = null;
        try {
            // Either caught exception leaves outlookProvider null, which the checks below treat
            // the same as finding no server.
            outlookProvider = autodiscoverService.autodiscoverOutlookProvider("user1@mail.example");
        } catch (ServiceException e) {
            System.out.println("ERROR service:"+e.getMessage() + " " + e.getCause());
        } catch (AutodiscoverException e) {
            System.out.println("ERROR Autodicover:"+e.getMessage() + " " + e.getCause());
        }
        try {
            // Each link in the chain provider, account, protocol is null-checked, so a gap at any
            // level leaves server null and sends control to the final else branch.
            if(outlookProvider!=null && outlookProvider.getAccount()!=null) {
                ExchangeProtocol exchangeProtocol = outlookProvider.getAccount().getExchangeProtocol();
                if(exchangeProtocol!=null) {
                    server = exchangeProtocol.getExchangeWebServiceUrl();
                }
            }
        }
        catch (Exception e) {
            // Any runtime failure while reading the provider is printed and also leaves server
            // null.
            System.out.println("ERROR reading outlookProvider:"+e.getMessage() + " " + e.getCause());
        }

        if(server!=null) {
            try {
                String email = "user2@mail.example";
                System.out.println("------------------autodiscover exchange:"+server);
                // The Service talks to the discovered web service URL, not to the autodiscover
                // endpoint.
                Service service = new Service(server,"user","pwd");
                //------------------------------------UTC------------------------------------------------
                service.setTimeZoneContext("UTC");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The window bounds come from the ExchangeCalendar UTC helpers and go unchanged
                // into FreeBusyViewOptions.
                Date startTime = ExchangeCalendar.getUTCStartDateTime();
                Date endTime = ExchangeCalendar.getUTCEndDateTime();
                MailboxData mailbox = new MailboxData(email);
                SerializableTimeZone timeZone = new SerializableTimeZone(StandardTimeZone.UTC);
                // With DETAILED_MERGED, each response carries a calendar event list that the inner
                // loop walks.
                FreeBusyViewOptions freeBusyOptions = new FreeBusyViewOptions(startTime,endTime,FreeBusyViewType.DETAILED_MERGED);
                AvailabilityResponse response = service.getAvailability(mailbox,timeZone,freeBusyOptions);
                AvailabilityResponseWrapper rw = response.getAvailabilityResponseWrapped();
                for(FreeBusyResponseWrapper fbw:rw.getFreeBusyResponse()) {
                    // The current-time status is computed before the event list is printed, but it
                    // is printed last for each response, after the events.
                    FreeBusyStatusSubject fbss = ExchangeCalendar.calculateFreeBusyStatusForCurrentTime(fbw,"UTC");
                    System.out.println("-----------------------------------------------------"+fbw);
                    for(CalendarEventWrapper v:fbw.getFreeBusyView().getCalendarEvents()) {
                        // The same zone string as the context is passed, so each event is judged
                        // in UTC.
                        FreeBusyStatusSubject fs = ExchangeCalendar.isBusy(v,"UTC");
                        System.out.println("start: "+v.getStartTime() + " ..... end:"+ v.getEndTime() + " ..... status:" + fs.getFreeBusyStatus()+ " ..... subj:" + fs.getFreeBusySubject());
                    }
                    System.out.println("Email:" + fbw.getEmail()+", Status:" + fbss.getFreeBusyStatus() +", Subject:"+ fbss.getFreeBusySubject());
                }
                //------------------------------------UTC------------------------------------------------
                System.out.println("**********************************************************************************************");
                //------------------------------------GMT------------------------------------------------
                String x = null;
                // The null is passed through a String-typed local, which replaces the "UTC"
                // context before the second query.
                service.setTimeZoneContext(x);
                startTime = ExchangeCalendar.getGMTmin4StartDateTime();
                endTime = ExchangeCalendar.getGMTmin4EndDateTime();
                mailbox = new MailboxData(email);
                // Here the request time zone is EASTERN, while the window helpers and the status
                // helpers below are named for GMT-4.
                timeZone = new SerializableTimeZone(StandardTimeZone.EASTERN);
                freeBusyOptions = new FreeBusyViewOptions(startTime,endTime,FreeBusyViewType.DETAILED_MERGED);
                response = service.getAvailability(mailbox,timeZone,freeBusyOptions);
                rw = response.getAvailabilityResponseWrapped();
                for(FreeBusyResponseWrapper fbw:rw.getFreeBusyResponse()) {
                    // The "GMT-4" string must match the zone of the window used for this pass, or
                    // the current-time status is judged against the wrong offset.
                    FreeBusyStatusSubject fbss = ExchangeCalendar.calculateFreeBusyStatusForCurrentTime(fbw,"GMT-4");
                    System.out.println("-----------------------------------------------------"+fbw);
                    for(CalendarEventWrapper v:fbw.getFreeBusyView().getCalendarEvents()) {
                        FreeBusyStatusSubject fs = ExchangeCalendar.isBusy(v,"GMT-4");
                        System.out.println("start: "+v.getStartTime() + " ...... end:"+ v.getEndTime() + " ..... status:" + fs.getFreeBusyStatus()+ " ..... subj:" + fs.getFreeBusySubject());
                    }
                    System.out.println("Email:" + fbw.getEmail()+", Status:" + fbss.getFreeBusyStatus() +", Subject:"+ fbss.getFreeBusySubject());
                }
                //------------------------------------GMT------------------------------------------------
            } catch (ServiceException e) {
                // The XML message and stack trace are printed as well; exceptions other than
                // ServiceException are not caught here and leave main.
                System.out.println(e.getMessage());
                System.out.println(e.getXmlMessage());
                e.printStackTrace();
            }
        }
        else {
            // This line is reached when autodiscover failed or returned no EWS URL.
            System.out.println("autodiscover exchange: null");
        }
    }
}
