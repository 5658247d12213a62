/*
 * Finds the web service URL through autodiscover and registers a push subscription for new inbox
 * mail, with a callback URL on port 12345. It then serves that port itself in listen. For each
 * accepted connection, listen reads until isCompleteRequestReceived sees the whole HTTP request
 * and replies with an OK result built by the Service. It then parses the notification and prints
 * new-mail details or status heartbeats. main and listen share the static service, so main must
 * set it before listen runs.
 */
package com.midator.platform.services.exchange.test;

import com.midator.platform.services.exchange.AutodiscoverService;
import com.midator.platform.services.exchange.ExchangeHelper;
import com.midator.platform.services.exchange.ItemId;
import com.midator.platform.services.exchange.OutlookProvider;
import com.midator.platform.services.exchange.Service;
import com.midator.platform.services.exchange.enums.StandardFolder;
import com.midator.platform.services.exchange.enums.SubscriptionStatus;
import com.midator.platform.services.exchange.exceptions.AutodiscoverException;
import com.midator.platform.services.exchange.exceptions.ServiceException;
import com.midator.platform.services.exchange.msg.Message;
import com.midator.platform.services.exchange.protocols.ExchangeProtocol;
import com.midator.platform.services.exchange.suscription.EventType;
import com.midator.platform.services.exchange.suscription.NewMailEvent;
import com.midator.platform.services.exchange.suscription.Notification;
import com.midator.platform.services.exchange.suscription.PushSubscription;
import com.midator.platform.services.exchange.suscription.SendNotificationResponse;
import com.midator.platform.services.exchange.suscription.StatusEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.ParseException;

import javax.xml.stream.XMLStreamException;

public class PushTestSubscription {
    /**
     * main assigns this field before listen is called; listen uses it to build the OK reply, parse
     * notifications and fetch messages.
     */
    private static Service service = null;
    public static void main(String[] args) {
        try {
            String server = null;
            String version = null;
            AutodiscoverService autodiscoverService = new AutodiscoverService("https://autodiscover-s.outlook.com/autodiscover/autodiscover.xml", "user","pwd");
            OutlookProvider outlookProvider = null;
            try {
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
                service = new Service(server,"user","pwd");
                ExchangeHelper.arev(version);
                // The port in the callback URL must match the one listen binds, or notifications
                // never reach this process.
                PushSubscription subscription = new PushSubscription(StandardFolder.INBOX, EventType.NEW_MAIL, "http://192.168.200.247:12345");
                service.subscribe(subscription);
                // listen loops forever and returns only on a SocketException, so main does not end
                // while it runs.
                listen();//waiting for notification responses from the server
            }
        }
        catch (ServiceException e) {
            System.out.println(e.getMessage());
            System.out.println(e.getXmlMessage());
            // The fault string is printed too; any other exception, including I/O errors from
            // listen, falls to the generic handler below.
            System.out.println(e.getFaultString());
            e.printStackTrace();
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }

    };//eo main
    public static void listen() throws IOException, ServiceException, XMLStreamException, ParseException {
        System.out.println("Listen ...");
        Charset charset = Charset.forName("UTF8");
        try{
            // A single socket is bound once, and connections are accepted one at a time, each
            // handled fully before the next accept.
            ServerSocket serverSocket = new ServerSocket(12345);
            while(true){
                Socket socket = serverSocket.accept();
                BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
                ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
                boolean isComplete = false;
                // Data is read in 16 KB chunks, and the whole buffer so far is checked after each
                // read; for example, headers can arrive in one read and the body in the next.
                while(!isComplete){
                    byte[] buffer = new byte[16*1024];
                    int bytesReceived = in.read(buffer);
                    // If the stream ends before the request is complete, the loop stops with
                    // isComplete false, and the connection is closed and skipped.
                    if(bytesReceived == -1) break;
                    memoryStream.write(buffer, 0, bytesReceived);
                    isComplete = isCompleteRequestReceived(memoryStream.toByteArray());
                }
                if(!isComplete){
                    socket.close();
                    continue;
                }
                //send OK to exchange server
                String okResponse = service.sendNotificationResult(SubscriptionStatus.OK);
                ByteBuffer responseByteBuffer = charset.encode(okResponse);
                // The encoded buffer's backing array can be longer than its limit, so only limit
                // bytes are copied; for 120 encoded bytes in a larger array, exactly 120 are sent.
                byte[] responseBuffer = new byte[responseByteBuffer.limit()];
                System.arraycopy(responseByteBuffer.array(), 0, responseBuffer, 0, responseBuffer.length) ;
                BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
                out.write(responseBuffer, 0, responseBuffer.length);
                // Closing the stream returned by getOutputStream also closes the socket, which
                // ends this exchange.
                out.close();
                byte[] receivedBuffer = memoryStream.toByteArray();
                // The full received bytes, headers included, are passed to the parser, and a null
                // result means nothing is printed.
                SendNotificationResponse response = service.parseSendNotificationResponse(receivedBuffer);
                if(response != null){
                    Notification notification = response.getNotification();
                    for(int i=0; i<notification.getEvents().size(); i++){
                        // The subscription id is printed once for each event, not once for each
                        // notification.
                        System.out.println("SubscriptionId: " + notification.getSubscriptionId());
                        if(notification.getEvents().get(i) instanceof NewMailEvent){
                            NewMailEvent newMailEvent = (NewMailEvent)notification.getEvents().get(i);
                            ItemId itemId = (ItemId)newMailEvent.getId();
                            Message message =  service.getMessage(itemId);
                            System.out.println("ItemId: " + message.getItemId());
                            System.out.println("Subject: " + message.getSubject());
                            System.out.println("ReceivedTime: " + message.getReceivedTime());
                        }
                        else if(notification.getEvents().get(i) instanceof StatusEvent){
                            StatusEvent statusEvent = (StatusEvent)notification.getEvents().get(i);
                            System.out.println("I'm alive. Watermark: " + statusEvent.getWatermark());
                        }
                    }
                }
            }
        }
        catch(SocketException se){
            // A socket error ends listen and returns to main; other I/O errors propagate.
            System.out.println(se.getMessage());
        }
    }//eo listen
    /**
     * Decides whether the request is complete by comparing the Content-Length header with the body
     * that follows the first blank line. For example, with "Content-Length: 42", a 42-character
     * body returns true and a 30-character body returns false, so listen reads again. Without that
     * header, contentLength stays 0, so only an empty body counts as complete. A value that is not
     * a number throws NumberFormatException, which ends listen.
     */
    private static boolean isCompleteRequestReceived(byte[] buffer) throws NumberFormatException, IOException {
        Charset charset = Charset.forName("UTF8");
        String request = charset.decode(ByteBuffer.wrap(buffer)).toString();
        int bodyIndex = request.indexOf("\r\n\r\n");
        // No blank line yet means the headers are still arriving.
        if (bodyIndex == -1) return false;
        String header = request.substring(0, bodyIndex);
        String body = request.substring(bodyIndex+4);
        // The header text is turned back into bytes so BufferedReader can split it into lines.
        ByteArrayInputStream in = new ByteArrayInputStream(header.getBytes());
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String contentLengthValue;
        int contentLength=0;
        String headerLine;
        while((headerLine = reader.readLine()) != null) {
            headerLine = headerLine.trim();
            // The prefix match is case-sensitive and done after trimming, and substring(15) skips
            // exactly the 15 characters of "Content-Length:".
            if(!headerLine.startsWith("Content-Length:")) continue;
            contentLengthValue = headerLine.substring(15);
            contentLengthValue = contentLengthValue.trim();
            // An empty value keeps the scan going to later header lines.
            if(contentLengthValue != null && contentLengthValue.length() > 0){
                contentLength = Integer.parseInt(contentLengthValue);
                break;
            }
        }
        // The comparison uses the decoded character count of the body.
        if (contentLength == body.length()){
            return true;
        }
        return false;
    }//eo isCompleteRequestReceived
}
