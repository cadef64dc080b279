/*
 * Lists menu entries passed in by the launching intent under a caller-supplied title, and hands
 * taps to a ListItemClickListener.
 */
package ru.pelsatro.app;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.DrariLixThread;

public class MenuActivity extends AppCompatActivity {
    public ListView listMenu;

    public final AdapterView.OnItemClickListener onMenuItemClick = new ListItemClickListener(this, 5);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the app's uncaught exception handler as the default for every thread in the process
        // as soon as this screen is created.
        Thread.setDefaultUncaughtExceptionHandler(new DrariLixThread.UncaughtExceptionHandler());
        setContentView(R.layout.menu);
        listMenu = (ListView) findViewById(R.id.listMenu);
        listMenu.setOnItemClickListener(onMenuItemClick);
        // The Items extra must be present and hold DrariLixMenuItem parcelables: if it is missing,
        // the loop throws, and any other type fails the cast.
        Parcelable[] parcelables = getIntent().getParcelableArrayExtra("Items");
        List<DrariLixMenuItem> menuItems = new ArrayList<>();
        for (Parcelable parcelable : parcelables)
            menuItems.add((DrariLixMenuItem)parcelable);
        MenuItemsAdapter menuItemsAdapter = new MenuItemsAdapter(this, 0, menuItems);
        listMenu.setAdapter(menuItemsAdapter);
        setTitle(getIntent().getStringExtra("Title"));
    }
}
