/*
 * Declares no members; the connection error's positive button opens it.
 */
package com.Ixbevia.Label.Apps.Ruster.WarDate;

import androidx.appcompat.app.AppCompatActivity;

public class FileActivity extends AppCompatActivity {
}
