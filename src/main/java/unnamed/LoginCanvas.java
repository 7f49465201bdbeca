package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Login form with three selectable items: username field (0), password field (1) and Login button
 * (2). currentSelection always stays in 0..2.
 */
public final class LoginCanvas extends Canvas implements CommandListener {
    private Main.ClientListener listener;

    // Define the bounds of the canvas
    private int w;
    private int h;

    private InputField usernameField;
    private InputField passwordField;

    // Inputs
    public TextBox usernameBox;
    public TextBox passwordBox;

    private CommandBar commandBar;
    private RoundButton roundButton;

    // Dimensions of the login form
    private int inputWidth;
    private int buttonWidth;

    private Font font;

    private String button1Text;
    private String button2Text;

    // The currently selected item
    private int currentSelection;

    private Command button1Command;
    private Command button2Command;

    private Command commandExit;
    private Command commandFinish;

    private Image logoImage;
    private boolean showLoginError;

    // Constructor for the login screen
    public LoginCanvas(Main.ClientListener listener){

        this.listener = listener;
        
        // Full screen is set before getWidth and getHeight are read, so w and h hold the
        // full-screen size that all layout below is based on.
        setFullScreenMode(true);

        w = getWidth();
        h = getHeight();

        try{

            logoImage = Image.createImage("/logo.png");

        }catch(Exception e){

            System.out.println(e);

        }

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

        // Width of the input fields
        inputWidth = ((w - 10) / 3) << 1;

        // The field height of 21 matches the h / 2 - 21 and h / 2 + 21 offsets in paint and
        // pointerPressed, so change them together.
        usernameField = new InputField(inputWidth, 21);
        passwordField = new InputField(inputWidth, 21);

        passwordField.setMasked(true);

        // Load the user data from storage
        usernameField.setText(RoundButton.loadRecordOne());
        passwordField.setText(RoundButton.loadRecordTwo());

        button1Command = new Command("Submit", Command.OK, 0);
        button2Command = new Command("Submit", Command.OK, 0);

        commandExit = new Command("Exit", Command.EXIT, 0);
        commandFinish = new Command("Exit", Command.EXIT, 0);

        // Set the default text and max characters
        usernameBox = new TextBox("Username", "", 140, TextField.ANY);
        passwordBox = new TextBox("Password", "", 140, TextField.PASSWORD);

        // Define the text box commands
        usernameBox.addCommand(button1Command);
        passwordBox.addCommand(button2Command);

        // Add the text box listeners
        usernameBox.setCommandListener(this);
        passwordBox.setCommandListener(this);

        buttonWidth = w;

        roundButton = new RoundButton("Login", buttonWidth);
        commandBar = new CommandBar(w, 20, "", "Exit");

        button1Text = "Username";
        button2Text = "Password";

        showLoginError = false;

        // Highlight the text selection if no user data
        if(usernameField.getText().equals("")){

            // Highlight the first button
            currentSelection = 0;
            usernameField.press();


        }

        else{

            // Highlight the last button
            currentSelection = 2;
            roundButton.press();


        }

        // Load existing values from storage if possible
        usernameField.setText(RoundButton.loadRecordOne());
        passwordField.setText(RoundButton.loadRecordTwo());

        usernameBox.setString(RoundButton.loadRecordOne());
        passwordBox.setString(RoundButton.loadRecordTwo());

        addCommand(commandExit);
        addCommand(commandFinish);

        setCommandListener(this);

        repaint();

    }

    /**
     * Only sets the flag. The message appears on the next paint.
     */
    public final void showLoginFailed(boolean value){

        showLoginError = value;

    }

    // Trap keypad events
    public final void keyPressed(int keyCode){

        // In full screen the right soft key (-7) arrives as a key code, not as the Exit command
        if(keyCode == -7){

            commandAction(commandExit, this);
            return;

        }

        // FIRE acts on the item that was highlighted before this key is handled.
        if(getGameAction(keyCode) == FIRE || keyCode == KEY_NUM5){

            activateSelection();

        }

        if(getGameAction(keyCode) == UP || keyCode == KEY_NUM2){

            // Movement stops at the first and last items and does not wrap around.
            if((currentSelection - 1) >= 0){

                currentSelection--;

            }

        }

        else if(getGameAction(keyCode) == DOWN || keyCode == KEY_NUM8){

            if((currentSelection + 1) <= 2){

                currentSelection++;

            }

        }

        // Release all three items and press only the selected one, so exactly one is highlighted.
        usernameField.release();
        passwordField.release();
        roundButton.release();

        switch(currentSelection){

            case 0:

                usernameField.press();
                break;

            case 1:

                passwordField.press();
                break;

            case 2:

                roundButton.press();
                break;

        }

        repaint();

    }

    // Trap pointer events
    public final void pointerPressed(int x, int y){

        // Define the bounds of the username input
        int left = w /2 - inputWidth / 2;
        int top = h /2 - 21;
        int right = left + usernameField.getWidth();
        int bottom = top + usernameField.getHeight();

        // If this is true we pressed over the username input
        if(x > left && x < right && y > top && y < bottom){

            currentSelection = 0;
            activateSelection();

        }

        else{

            // Define the bounds of the password input
            left = w /2 - inputWidth / 2;
            top = h /2 + 21;
            right = left + passwordField.getWidth();
            bottom = top + passwordField.getHeight();

            // If this is true we pressed over the password input
            if(x > left && x < right && y > top && y < bottom){

               currentSelection = 1;
               activateSelection();

            }

            else{

                // Define the bounds of the login button
                left = w /2 - roundButton.getImage().getWidth() / 2;
                // h / 2 + 47 must match the button position in paint.
                top = h /2 + 47;
                right = left + roundButton.getImage().getWidth();
                bottom = top + roundButton.getImage().getHeight();

                // Determine if we pressed the button
                if(x > left && x < right && y > top && y < bottom){

                   currentSelection = 2;
                   activateSelection();

                }

            }

        }

        repaint();

    }

    // Trap pointer events
    public final void pointerReleased(int x, int y){

        repaint();

    }

    // Trap pointer events
    public final void pointerDragged(int x, int y){

        repaint();
        

    }

    /**
     * A field selection copies its text into its text box before handing over to the listener. The
     * Login button stores both values first, so the saved values are always the ones used for the
     * login attempt.
     */
    private void activateSelection(){

        // Copy the field text into its text box
        if(currentSelection == 0){

            usernameBox.setString(usernameField.getText());
            listener.submitUsername();

        }

        else if(currentSelection == 1){

            passwordBox.setString(passwordField.getText());
            listener.submitPassword();

        }

        if(currentSelection == 2){

            // Save the current screen information
            RoundButton.saveRecordOne(usernameField.getText());
            RoundButton.saveRecordTwo(passwordField.getText());

            // Switch to the loading screen
            listener.login(usernameField.getText(), passwordField.getText());

        }

    }

    // Once a command is entered deal with it
    public final void commandAction(Command c, Displayable s) {

        // Handle username command
        if(c == button1Command){

            usernameField.setText(usernameBox.getString());

            // Save the current screen information
            RoundButton.saveRecordOne(usernameBox.getString());

        }

        // Handle password command
        if(c == button2Command){

            passwordField.setText(passwordBox.getString());

            // Save the current screen information
            RoundButton.saveRecordTwo(passwordBox.getString());

        }

        // Handle Exit
        if(c == commandExit || c == commandFinish){

            // Exit the app
            listener.exitApp();

        }

        listener.refreshScreen();

    }

    public final void paint(Graphics g){

        // Draw Background
        g.setColor(ColorScheme.backgroundColor);
        g.fillRect(0, 0, w, h);

        // Draw the logo
        g.drawImage(logoImage, w / 2 - logoImage.getWidth() / 2, 35, 0);

        // Draw a nice border
        g.setColor(ColorScheme.borderColor);
        g.drawRect(0, 0, w - 1, h - 1);

        // Draw the button text
        g.setColor(ColorScheme.whiteColor);

        // Each label sits above its field: the field's top minus the font height minus a 2 pixel
        // gap.
        g.drawString(button1Text, w /2 - font.stringWidth(button1Text) / 2, h /2 - 21 - font.getHeight() - 2, 0);
        g.drawImage(usernameField.getImage(), w /2 - inputWidth / 2, h /2 - 21, 0);

        g.drawString(button2Text, w /2 - font.stringWidth(button2Text) / 2, h /2 + 21 - font.getHeight() - 2, 0);
        g.drawImage(passwordField.getImage(), w /2 - inputWidth / 2, h /2 + 21, 0);
        g.drawImage(roundButton.getImage(), w /2 - roundButton.getImage().getWidth() / 2, h /2 + 47, 0);
        g.drawImage(commandBar.getImage(), 0, h - commandBar.getImage().getHeight(), 0);

        g.setColor(ColorScheme.redColor);

        if(showLoginError == true){

            String line1 = "You have entered an incorrect";
            // The error starts 5 pixels below the button (47 + 5 = 52), and the second line is one
            // font height lower.
            g.drawString(line1, w /2 - font.stringWidth(line1) / 2, (h /2 + 52) + roundButton.getImage().getHeight(), 0);

            String line2 = "username or password.";
            g.drawString(line2, w /2 - font.stringWidth(line2) /2, (h /2 + 52) + roundButton.getImage().getHeight() + font.getHeight(), 0);

        }

    }

}
