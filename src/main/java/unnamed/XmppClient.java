/*
 * Runs one XMPP session on a thread started by the constructor. startStream sends the stream
 * header, consumes the first features block byte by byte and sends the auth request. A pull parser
 * then drives the rest: success restarts the stream, a features element sends a bind request, the
 * bound jid sends a session request, and session sends the roster and own-vCard requests. Roster
 * items, messages, presences and vCards go to the listener, and an iq result with id "4" makes its
 * closing tag send the available presence. Failures in the handlers and senders are swallowed.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SecureConnection;
import javax.microedition.lcdui.Image;

public final class XmppClient implements Runnable {

    private InputStream input;
    private OutputStream output;

    /**
     * Source of stanza ids. nextId pre-increments, so the first id sent is "1".
     */
    private int idCounter = 0;

    private String username;
    private String password;
    private String jid;

    /**
     * Set when an iq result with id "4" starts and cleared at the next iq end tag, where the
     * available presence is sent, so the presence goes out only after that element has been read
     * through.
     */
    private boolean presencePending = false;

    private Main.ClientListener listener;

    /**
     * Overwritten by the from attribute of every iq start tag and read by the vCard branch, so it
     * names the sender of the iq enclosing the vCard. It is null when that iq has no from.
     */
    private String remoteJid;


    public XmppClient(Main.ClientListener listener, String username, String password){

        this.listener = listener;
        this.username = username;
        this.password = password;

        new ProviderRegistrar();
        new StartupTask();

        // Until run has opened the streams, output is null, and the send methods' catch blocks
        // drop whatever they try to write.
        new Thread(this).start();

    }


    public final void run() {

        try{

            // Connect to talk.google.com, or to the host:port in the xmpp.server property
            String server = System.getProperty("xmpp.server");
            SecureConnection connection = (SecureConnection) Connector.open("ssl://"
                    + (server != null ? server : "talk.google.com:5223"));

            // Disable Nagle's algorithm
            connection.setSocketOption(SecureConnection.DELAY, 0);

            //Open connection streams
            input = connection.openInputStream();
            output = connection.openOutputStream();

            //Initiate the XMPP stream
            startStream();

            // The parser only sees bytes after those startStream consumed, so the first features
            // block is never parsed here. A features element reached in this loop triggers
            // binding.
            XmlPullParser parser = new XmlPullParser(input);

            // Loop until the end of the document (event 1)
            for (int event = parser.next(); event != 1; event = parser.next()) {

                // Start tag events (event 2)
                if (event == 2) {

                    String tagName = parser.getTagName();

                    // <success>
                    if (tagName.equals("success")) {

                        // Restart the stream
                        restartStream();

                    }

                    // <message>
                    else if (tagName.equals("message")) {

                        handleMessage(parser);

                    }

                    else if (tagName.equals("presence")) {

                        handlePresence(parser);

                    }

                    else if (tagName.equals("item")) {

                        String jabberId = parser.getAttribute("jid");

                        String name = parser.getAttribute("name");

                        if(name == null){

                            name = jabberId;
                            
                        }

                        listener.addContact(jabberId, name);

                    }

                    // <iq>
                    else if (tagName.equals("iq")) {
                        
                        // Store the remote JID
                        String type = parser.getAttribute("type");
                        String id = parser.getAttribute("id");

                        remoteJid = parser.getAttribute("from");

                        if(type.equals("result") && id.equals("4")){

                            presencePending = true;

                        }

                    }

                    // <jid>...</jid>
                    else if (tagName.equals("jid")) {

                        // Store the bound JID
                        handleBind(parser);

                        // The bound JID is stored before the session request is written, so jid is
                        // set for the later vCard and message stanzas.
                        sendSessionRequest();

                    }

                    // <stream:features> initial server response
                    else if (tagName.equals("stream:features")) {

                        // Initiate binding
                        sendBindRequest();

                    }

                    else if (tagName.equals("failure")) {

                        listener.onAuthFailure();

                    }

                    // <session />
                    else if (tagName.equals("session")) {

                        // Request the roster
                        sendRosterRequest();

                        sendVCardRequest(nextId(), jid);

                    }

                    // <vCard />
                    else if (tagName.equals("vCard")) {

                        // An iq with no sender comes from the user's own account
                        if(remoteJid == null){

                            remoteJid = jid;

                        }

                        // Drops the resource so the comparison uses the bare JID, e.g. "a@b/phone"
                        // becomes "a@b". startsWith then marks the vCard as the user's own when
                        // the bound JID begins with it.
                        if(remoteJid.indexOf("/") != -1){

                            remoteJid = remoteJid.substring(0, remoteJid.indexOf("/"));
                        
                        }

                        handleVCard(parser, jid.startsWith(remoteJid));

                    }


                }

                // End tag events (event 3)
                if (event == 3) {

                    String tagName = parser.getTagName();

                    if (tagName.equals("iq") && presencePending){

                        presencePending = false;
                        sendAvailablePresence();

                    }

                }

            }

            input.close();
            output.close();
            connection.close();

        }catch (Exception e){

            // Any exception while connecting, parsing or in a listener callback ends the session
            // and is reported as an auth failure.
            listener.onAuthFailure();

        }

    }

    /**
     * Pre-increments, then converts, so calls return "1", "2", "3" in turn.
     */
    private String nextId(){

        idCounter++;
        return String.valueOf(idCounter);

    }

    /**
     * Walks events until a tag named vCard is reached again. FN and TYPE start tags skip one extra
     * event, and a BINVAL start tag has its raw content read, base64-decoded and made into an
     * image. That image becomes the own avatar or remoteJid's avatar. A parse failure just ends
     * the walk.
     */
    private void handleVCard(XmlPullParser parser, boolean own){

        try{

            int tagId = parser.next();
            String tag = parser.getTagName();

            while(!tag.equals("vCard")){

                if(tagId == 2){

                    tag = parser.getTagName();

                    if(tag.equals("FN")){

                        tagId = parser.next();

                    }

                    else if(tag.equals("TYPE")){

                        tagId = parser.next();

                    }

                    else if(tag.equals("BINVAL")){

                        byte[] buffer = parser.readRawBytes();

                        String encodedString = new String(buffer);

                        // Decode the base64 avatar
                        byte[] avatarData = Base64.decode(encodedString, 0, buffer.length);
                        
                        try{

                            // A payload that is not a valid image is ignored by the empty catch,
                            // so the rest of the vCard is still walked.
                            Image avatar = Image.createImage(avatarData, 0, avatarData.length);

                            if(own){

                                listener.setOwnAvatar(avatar);

                            }

                            else{

                                listener.setContactAvatar(remoteJid, avatar);

                            }

                        }catch(Exception e){

                        }


                    }

                    // After a start tag the loop advances itself and continues, skipping the
                    // shared advance below so no event is consumed twice.
                    tagId = parser.next();
                    tag = parser.getTagName();

                    continue;

                }
                
                tagId = parser.next();
                tag = parser.getTagName();

            }

        }catch(Exception e){


        }

    }

    /**
     * Reports the first non-empty body of a message to the listener under the sender's bare JID.
     * Messages without a body produce no callback.
     */
    private void handleMessage(XmlPullParser parser){

        try{

            String from = parser.getAttribute("from");

            if(from.indexOf("/") != -1){

                from = from.substring(0, from.indexOf("/"));

            }

            int tagId = 2;
            String tag = "message";

            String message = "";

            try{

                tagId = parser.next();
                tag = parser.getTagName();

                while(!tag.equals("message")){

                    // Only the first body is kept: once message is non-empty, later body tags are
                    // stepped over. The text is read after one more advance, so it comes from the
                    // event after the body start tag.
                    if(tag.equals("body") && message.equals("")){

                        tagId = parser.next();
                        tag = parser.getTagName();

                        message = parser.getText();

                    }

                    tagId = parser.next();
                    tag = parser.getTagName();

                }

            }catch(Exception e){



            }

            if(!message.equals("")){

                listener.onMessage(from, message);

            }

        }catch(Exception e){


        }

    }

    /**
     * Maps a presence to a status code for the sender's bare JID: 0 for type unavailable, 1 with
     * no away or dnd show, 3 for dnd and 2 for away. dnd wins if both appear. Every presence,
     * unavailable ones included, then triggers a vCard request for that contact.
     */
    private void handlePresence(XmlPullParser parser){

        try{

            String from = parser.getAttribute("from");

            if(from.indexOf("/") != -1){

                from = from.substring(0, from.indexOf("/"));

            }

            String type = parser.getAttribute("type");

            boolean away = false;
            boolean dnd = false;

            int tagId = 2;
            String tag = "presence";

            try{

                tagId = parser.next();
                tag = parser.getTagName();

                while(!tag.equals("presence")){

                    if(tagId == 2 && tag.equals("show")){

                        tagId = parser.next();
                        tag = parser.getTagName();

                        String presenceTxt = parser.getText();

                        if(presenceTxt.equals("dnd")){

                            dnd = true;

                        }

                        if(presenceTxt.equals("away")){

                            away = true;

                        }

                    }

                    tagId = parser.next();
                    tag = parser.getTagName();

                }

            }catch(Exception e){

            }

            // An unavailable presence takes the status away
            if("unavailable".equals(type)){

                listener.setContactStatus(from, 0);

            }

            else if(away == false && dnd == false){

                listener.setContactStatus(from, 1);

            }

            else{

                if(dnd == true){

                    listener.setContactStatus(from, 3);

                }
                else{

                    listener.setContactStatus(from, 2);

                }

            }

            // Request this contact's vCard
            sendVCardRequest(nextId(), from);


        }catch(Exception e){


        }

    }

    /**
     * The bound JID is the text of the event right after the jid start tag. On failure, jid keeps
     * its previous value.
     */
    private void handleBind(XmlPullParser parser){

        try{

            parser.next();
            jid = parser.getText();

        }catch(Exception e){



        }

    }

    private void sendAvailablePresence(){

        try{

            nextId();

            String out = ChatBubble.buildPresence();
            output.write(out.getBytes());
            output.flush();

        }catch(Exception e){



        }

    }

    private void sendVCardRequest(String id, String jid){

        try{

            String out = ChatBubble.buildVCardRequest(id, jid);
            output.write(out.getBytes());
            output.flush();

        }catch(Exception e){



        }

    }

    /**
     * Sends a fresh XML declaration and stream header after authentication succeeds, without
     * reading the reply. The parser in run picks up the new features element.
     */
    private void restartStream(){

        try{

            String stream = "<?xml version='1.0'?>\n";
            stream += ChatBubble.buildStreamHeader();
            stream += "\n";

            // Write to the stream
            output.write(stream.getBytes());
            output.flush();

        }catch(Exception e){


        }

    }

    private void sendRosterRequest(){

        try{

            String out = ChatBubble.buildRosterRequest(nextId());
            output.write(out.getBytes());
            output.flush();

        }catch(Exception e){



        }

    }

    private void sendBindRequest(){

        try{

            String out = ChatBubble.buildBindRequest(nextId());
            output.write(out.getBytes());
            output.flush();

        }catch(Exception e){



        }

    }

    private void sendSessionRequest(){

        try{

            String out = ChatBubble.buildSessionRequest(nextId());
            output.write(out.getBytes());
            output.flush();

        }catch(Exception e){


        }

    }

    public final void sendMessage(String recipient, String message){

        try{

            String stanza = ChatBubble.buildMessage(jid, recipient, message);
            output.write(stanza.getBytes());
            output.flush();

        }catch(Exception e){


        }

    }

    public final void sendUnavailablePresence(){

        try{

            String stanza = ChatBubble.buildUnavailablePresence();
            output.write(stanza.getBytes());
            output.flush();

        }catch(Exception e){


        }

    }

    /**
     * Writes the opening header, then reads one byte at a time, appending each as a char. Reading
     * stops when the text ends with the closing features tag or the stream ends (the -1 check),
     * and only then is the auth request built from username and password sent.
     */
    private void startStream(){

        try{

            String stream = "<?xml version='1.0'?>\n";
            stream += ChatBubble.buildStreamHeader();
            stream += "\n";

            // Write to the stream
            output.write(stream.getBytes());
            output.flush();

            // Read from the stream
            String ack = "";

            while(!ack.endsWith("</stream:features>")){

                int read = input.read();

                if(read == -1){

                    break;

                }

                ack += (char)read;

            }

            String authStream = ChatBubble.buildAuthRequest(username, password);
            output.write(authStream.getBytes());
            output.flush();

        }catch(Exception e){


        }

    }
    

}
