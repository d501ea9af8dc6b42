/*
 * A form that collects a player name and email and keeps five top scores plus those two strings in
 * record 1 of a record store named after the game. It also submits the latest total score over
 * HTTP on a background thread. The constructor writes an all-zero record on first run and
 * otherwise parses the stored one. OK with both fields filled saves, starts a submission and
 * returns to the menu. Cancel saves without submitting.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ScoreForm extends Form implements Runnable, CommandListener {

    private static int submitCount = 0;
    private HttpConnection connection;
    private TextField nameField;
    private TextField emailField;
    private Command cancelCommand;
    private Command okCommand;
    private RecordStore recordStore;
    private Thread submitThread;
    private String savedData;
    /**
     * Kept in descending order by the insertion in saveScores.
     */
    int[] topScores;
    
    private String playerName = "";
    private String playerEmail = "";
    
    private Gmidlet midlet;

    public ScoreForm(Gmidlet midlet) {
        super("Submit Your Score");

        topScores = new int[5];
        
        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);

        nameField = new TextField("*Name:", "", 15, TextField.ANY);
        emailField = new TextField("*Email:", "", 30, TextField.ANY);

        this.midlet = midlet;
        setCommandListener(this);

        try {
            recordStore = RecordStore.openRecordStore(midlet.gameName, true);
            if (recordStore.getNumRecords() == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                // Record format is @s0#s1$s2%s3^s4&name*email), so an empty store starts as five
                // zero scores with empty name and email.
                savedData = "@" + 0 + "#" + 0 + "$" + 0 + "%" + 0 + "^" + 0 + "&" +"*)";
                
                try {
                    dos.writeUTF(savedData);
                    byte[] scoreData = baos.toByteArray();
                    dos.close();
                    baos.close();
                    // The first record added to a record store gets ID 1, which is why the reads
                    // and writes below use record 1.
                    recordStore.addRecord(scoreData, 0, scoreData.length);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (RecordStoreNotOpenException ex) {
                    ex.printStackTrace();
                } catch (RecordStoreFullException ex) {
                    ex.printStackTrace();
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
            } else {
                try {     
                    byte[] buffer = recordStore.getRecord(1);
                    ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                    final DataInputStream dis = new DataInputStream(bais);
                    savedData = dis.readUTF();
                    dis.close();
                    bais.close();
                } catch (RecordStoreNotOpenException ex) {
                    ex.printStackTrace();
                } catch (InvalidRecordIDException ex) {
                    ex.printStackTrace();
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                                           
                // Each score is the text between two consecutive delimiters; e.g.
                // "@120#80$0%0^0&*)" yields 120, 80, 0, 0, 0.
                topScores[0] = Integer.parseInt(savedData.substring(savedData.indexOf("@") + 1, savedData.indexOf("#")));
                topScores[1] = Integer.parseInt(savedData.substring(savedData.indexOf("#") + 1, savedData.indexOf("$")));
                topScores[2] = Integer.parseInt(savedData.substring(savedData.indexOf("$") + 1, savedData.indexOf("%")));
                topScores[3] = Integer.parseInt(savedData.substring(savedData.indexOf("%") + 1, savedData.indexOf("^")));
                topScores[4] = Integer.parseInt(savedData.substring(savedData.indexOf("^") + 1, savedData.indexOf("&")));
                
                // The name runs from '&' to the last '*', and the email from there to the last
                // ')'.
                playerName = savedData.substring(savedData.indexOf("&")+1, savedData.lastIndexOf('*'));
                playerEmail = savedData.substring(savedData.lastIndexOf('*')+1, savedData.lastIndexOf(')'));
            }

            System.out.println(savedData);
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }

        nameField.setString(playerName);
        emailField.setString(playerEmail);

        addCommand(okCommand);
        addCommand(cancelCommand);
        append(nameField);
        append(emailField);

        // Created but not started here; commandAction builds a new thread before each start, since
        // a Thread can only be started once.
        submitThread = new Thread(this);

    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // Trimmed values are stored, so fields holding only spaces count as empty.
            playerName = nameField.getString().trim();
            playerEmail = emailField.getString().trim();
            
            if (!playerName.equals("") && playerName != null && !playerEmail.equals("") && playerEmail != null) {
                saveScores();
                submitThread = new Thread(this);
                submitThread.start();
                // Returns to the menu: menu state 6, midlet state 0 so RepaintTask repaints the
                // menu, and the level's gameState reset to 0.
                midlet.menuCanvas.state = 6;
                midlet.state = 0;
                midlet.gameCanvas.gameState = 0;
                midlet.menuCanvas.setFullScreenMode(true);
                midlet.display.setCurrent(midlet.menuCanvas);

                return;
            }
            
            Alert alert = new Alert("");           
            alert.setString("Please fill the fields marked with '*'");
            alert.setType(AlertType.INFO);
            // With FOREVER the user must dismiss the alert, after which the form is shown again
            // for correction.
            alert.setTimeout(Alert.FOREVER);
            midlet.display.setCurrent(alert);
        } else if (c == cancelCommand) {
            // Cancel still records the score in the top list but sends nothing.
            saveScores();      
            midlet.menuCanvas.state = 6;
            midlet.state = 0;
            midlet.gameCanvas.gameState = 0;
            midlet.menuCanvas.setFullScreenMode(true);
            midlet.display.setCurrent(midlet.menuCanvas);
        
            try {
                // This only drops the reference; a submission already started keeps running.
                if (submitThread != null) {
                    submitThread = null;
                } else
                    return;
                
            } catch (Exception e) {
            }
        }
    }

    // Percent-encodes a value for use as a URL query parameter
    private static String urlEncode(String value) throws IOException {
        // Works on UTF-8 bytes, so a non-ASCII character becomes several escapes, e.g. 'é' becomes
        // %C3%A9 and a space becomes %20.
        byte[] bytes = value.getBytes("UTF-8");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            // Letters, digits, '-', '_' and '.' pass through; every other byte is escaped.
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.') {
                sb.append((char) b);
            } else {
                sb.append('%');
                // High nibble first, then low nibble: byte 0x2F becomes "%2F".
                sb.append("0123456789ABCDEF".charAt(b >> 4));
                sb.append("0123456789ABCDEF".charAt(b & 0xF));
            }
        }
        return sb.toString();
    }

    // Submits the score away from the event thread
    public void run() {
        try {               
            // Only the player name is encoded; the game name and score go into the query as they
            // are, and the email is not sent.
            connection = (HttpConnection) Connector.open("http://www.scores.example/backend/scoresubmission.asp?game=" + midlet.gameName + "&name=" + urlEncode(playerName.trim()) + "&score=" + midlet.gameCanvas.totalScore + "&series=N240_320");
            // Reading the response code makes the request go out; its value is ignored.
            connection.getResponseCode();
            
        } catch (Exception ex) {
            ex.printStackTrace();     
            // A failure is reported to the player by appending text to this form.
            this.append("Connection Failed\n");
        } finally {

            try {
                // The connection is closed and cleared whether or not the request succeeded, so
                // the next run starts with no connection.
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
                
                if (submitThread != null) {
                    submitThread = null;
                }
            } catch (Exception ex) {
            }
        }
    }

    final void saveScores() {
        // Inserts the total by carrying it down the list: [100,80,50,0,0] with 70 becomes
        // [100,80,70,50,0], and the lowest value drops out. An equal score is placed after the
        // existing one, since only a strictly greater value displaces it.
        int temp=midlet.gameCanvas.totalScore;
        for (int i=0;i<5;i++){
        if (temp>topScores[i]){
            int n=topScores[i];
            topScores[i]=temp;
            temp=n;
            }
        }
        
        // Rebuilt in the same delimited format the constructor parses.
        savedData = "@" + topScores[0] + "#" + topScores[1] + "$" + topScores[2] + "%" + topScores[3] + "^" + topScores[4] + "&" + playerName + "*" + playerEmail + ")";

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
            
        try {
            dos.writeUTF(savedData);
            byte[] scoreData = baos.toByteArray();
            // Overwrites record 1, which the constructor creates on first run.
            recordStore.setRecord(1, scoreData, 0, scoreData.length);
            dos.close();
            baos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
}
