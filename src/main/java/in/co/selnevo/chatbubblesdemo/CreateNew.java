/*
 * Edits the fields of one chat and saves them, then opens that chat. When started with "from" =
 * "chat" and a "chatID", onCreate loads the stored chat into chatInfo and the inputs; otherwise
 * chatInfo stays empty with id 0. A picked picture is copied into app-private storage and only its
 * file name is kept on chatInfo. save() copies the inputs onto chatInfo, inserts or updates by id,
 * and then hands the id to ChatActivity.
 */
package in.co.selnevo.chatbubblesdemo;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fakechat.forwhatsapp.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.selnevo.chatbubblesdemo.database.ChatDatabase;
import in.co.selnevo.chatbubblesdemo.model.ChatInfo;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Form for one chat: name, status text, last seen, online, typing and picture. Opened with
 * "from" = "chat" and a "chatID", it edits that chat; otherwise it makes a new one. Saving opens
 * the chat.
 */
public class CreateNew extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks, so it only reacts to the picker this screen
     * started.
     */
    private static final int PICK_IMAGE = 1;

    private ChatDatabase chatDatabase;
    /**
     * Starts empty with id 0, so save() inserts it; editing replaces it with the stored chat, and
     * a picked picture's file name is set on it before any save.
     */
    private ChatInfo chatInfo = new ChatInfo();
    private EditText nameInput, statusInput, lastSeenInput;
    private CheckBox onlineBox, typingBox;
    private CircleImageView pictureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new);
        chatDatabase = new ChatDatabase(getApplicationContext());
        nameInput = findViewById(R.id.name);
        statusInput = findViewById(R.id.status_text);
        lastSeenInput = findViewById(R.id.last_seen);
        onlineBox = findViewById(R.id.online);
        typingBox = findViewById(R.id.typing);
        pictureView = findViewById(R.id.picture);

        Intent intent = getIntent();
        // Both checks are needed; without "from" = "chat" it is a new chat. If no row has that id,
        // getChatInfo returns an empty ChatInfo with id 0, so the form stays blank and save() adds
        // a new chat.
        if ("chat".equals(intent.getStringExtra("from")) && intent.hasExtra("chatID")) {
            chatInfo = chatDatabase.getChatInfo(intent.getLongExtra("chatID", 0));
            nameInput.setText(chatInfo.getName());
            statusInput.setText(chatInfo.getStatusText());
            lastSeenInput.setText(chatInfo.getLastSeen());
            // online and typing are stored as 0 or 1; only 1 ticks the box.
            onlineBox.setChecked(chatInfo.getOnline() == 1);
            typingBox.setChecked(chatInfo.getTyping() == 1);
            showPicture();
        }

        findViewById(R.id.choose_picture).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                // The answer comes back through onActivityResult with PICK_IMAGE.
                startActivityForResult(pick, PICK_IMAGE);
            }
        });
        findViewById(R.id.save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        // The name is trimmed and must not be empty; the other texts are stored just as typed.
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            nameInput.setError("Enter a name");
            return;
        }
        chatInfo.setName(name);
        chatInfo.setStatusText(statusInput.getText().toString());
        chatInfo.setLastSeen(lastSeenInput.getText().toString());
        chatInfo.setOnline(onlineBox.isChecked() ? 1 : 0);
        chatInfo.setTyping(typingBox.isChecked() ? 1 : 0);
        // An id above 0 means the row exists. addChat sets the new row id on chatInfo, so the
        // intent below gets a real id either way.
        if (chatInfo.getId() > 0) {
            chatDatabase.updateChat(chatInfo);
        } else {
            chatDatabase.addChat(chatInfo);
        }
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chatID", chatInfo.getId());
        startActivity(intent);
        // Closing the form means going back from the chat does not return to it.
        finish();
    }

    /** Copies the picked picture into app-private storage; ChatActivity reads it from there. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or an answer to another request, leaves the current picture as it is.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The time in the name gives each pick a file of its own, so a new pick never writes over
        // an older file.
        String fileName = "chat_picture_" + System.currentTimeMillis() + ".img";
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = openFileOutput(fileName, MODE_PRIVATE)) {
            byte[] buffer = new byte[1024];
            int nRead;
            // read() returns -1 at the end; only nRead bytes are written because the last read can
            // fill just part of the buffer.
            while ((nRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, nRead);
            }
            // The name is set only after the whole copy has worked, and it reaches the database
            // only when save() runs.
            chatInfo.setImagePath(fileName);
            showPicture();
        } catch (Exception e) {
            Log.i("731my", "Picture Error:" + e.getMessage());
        }
    }

    private void showPicture() {
        // An empty path means there is no picture, and the view keeps what its layout gives it.
        if (chatInfo.getImagePath().isEmpty()) {
            return;
        }
        try (InputStream in = openFileInput(chatInfo.getImagePath())) {
            pictureView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            Log.i("731my", "Picture Error:" + e.getMessage());
        }
    }
}
