/*
 * Launcher screen listing the saved chats by name. Each time it resumes, the chats are read again
 * from ChatDatabase and the list is rebuilt. Tapping a row opens ChatActivity with that chat's id,
 * and the new-chat control opens CreateNew with no extras, so it makes a new chat.
 */
package in.co.selnevo.chatbubblesdemo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fakechat.forwhatsapp.app.R;

import in.co.selnevo.chatbubblesdemo.database.ChatDatabase;
import in.co.selnevo.chatbubblesdemo.model.ChatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: the saved chats by name, and a control that makes a new one.
 */
public class start extends AppCompatActivity {

    private ChatDatabase chatDatabase;
    private ListView chatList;
    /**
     * Kept in the same order as the names given to the adapter, so a list position indexes both.
     */
    private List<ChatInfo> chats = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        chatDatabase = new ChatDatabase(getApplicationContext());
        chatList = findViewById(R.id.chat_list);

        findViewById(R.id.new_chat).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no "from" extra, CreateNew starts an empty chat.
                startActivity(new Intent(start.this, CreateNew.class));
            }
        });
        chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(start.this, ChatActivity.class);
                // Positions match because onResume builds the names from chats in the same order.
                intent.putExtra("chatID", chats.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /** The list is read again each time the screen comes back, so it shows the current chats. */
    @Override
    protected void onResume() {
        super.onResume();
        chats = chatDatabase.getChats();
        List<String> names = new ArrayList<>();
        for (ChatInfo chat : chats) {
            names.add(chat.getName());
        }
        // A fresh adapter each time means the list shows chats added or renamed on other screens.
        chatList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
