package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for Firebase's StorageReference: one path in the in-memory FirebaseStorage. */
public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(storage, path.isEmpty() ? name : path + "/" + name);
    }

    /** Copies what uri holds under this path; the Task fails when it cannot be read. */
    public UploadTask putFile(Uri uri) {
        // The copy is made before this returns. Firebase instead uploads in the background.
        File file = new File(storage.application.getFilesDir(), "storage/" + path);
        file.getParentFile().mkdirs();
        try (InputStream in = storage.application.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new FileNotFoundException(uri.toString());
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException | RuntimeException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
        storage.files.put(path, Uri.fromFile(file));
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    /** The uploaded file's Uri; fails when nothing was uploaded here. */
    public Task<Uri> getDownloadUrl() {
        // In this stub this is a local file Uri, whereas Firebase gives an https download URL from
        // its server.
        Uri uri = storage.files.get(path);
        if (uri == null) return Tasks.forException(new FileNotFoundException("Nothing uploaded at " + path));
        return Tasks.forResult(uri);
    }
}
