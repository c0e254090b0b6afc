package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * bt:// lists the paired devices, and a device's folders over OBEX File Transfer. The device
 * is Robolectric's paired Bluetooth device whose socket answers as an OBEX server over a few
 * folders; a folder it doesn't have fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class ObexFileSystemTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    /** The device's folders and their listing documents. */
    private static final Map<String, String> FOLDERS = Map.of(
            "/", "<folder-listing><folder name=\"DCIM\" modified=\"20240131T101500Z\" user-perm=\"RW\"/>"
                    + "<file name=\"notes.txt\" size=\"5\" modified=\"20240131T101500Z\" user-perm=\"R\"/></folder-listing>",
            "/DCIM", "<folder-listing><parent-folder/><file name=\"a.jpg\" size=\"1234\" user-perm=\"RWD\"/></folder-listing>");
    private Thread device;

    @Before
    public void pairDevice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice phone = adapter.getRemoteDevice(ADDRESS);
        shadowOf(phone).setName("Phone");
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(phone));
        BluetoothSocket socket = phone.createRfcommSocketToServiceRecord(UUID.randomUUID());
        device = new Thread(() -> serveObex(new DataInputStream(shadowOf(socket).getOutputStreamSink()),
                shadowOf(socket).getInputStreamFeeder()));
        device.setDaemon(true);
        device.start();
        BluetoothSessionManager.getInstance().refresh();
    }

    @After
    public void unpair() {
        device.interrupt();
    }

    /** The device: CONNECT, SETPATH (root or a child folder) and GET of a folder listing. */
    private static void serveObex(DataInputStream in, OutputStream out) {
        String folder = "/";
        try {
            while (true) {
                int opcode = in.readUnsignedByte();
                byte[] packet = new byte[in.readUnsignedShort() - 3];
                in.readFully(packet);
                if (opcode == 0x80) {
                    out.write(new byte[] {(byte) 0xA0, 0, 12, 0x10, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xCB, 0, 0, 0, 1});
                } else if (opcode == 0x85) {
                    int nameAt = 2 + 5;
                    int length = ((packet[nameAt + 1] & 0xFF) << 8) | (packet[nameAt + 2] & 0xFF);
                    String name = length <= 3 ? "" : new String(packet, nameAt + 3, length - 5, StandardCharsets.UTF_16BE);
                    String next = name.isEmpty() ? "/" : (folder.equals("/") ? "" : folder) + "/" + name;
                    boolean known = FOLDERS.containsKey(next);
                    folder = known ? next : folder;
                    out.write(new byte[] {(byte) (known ? 0xA0 : 0xC4), 0, 3});
                } else if (opcode == 0x83) {
                    byte[] body = FOLDERS.get(folder).getBytes(StandardCharsets.UTF_8);
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    response.write(new byte[] {(byte) 0xA0, (byte) ((body.length + 6) >> 8), (byte) (body.length + 6),
                            0x49, (byte) ((body.length + 3) >> 8), (byte) (body.length + 3)});
                    response.write(body);
                    out.write(response.toByteArray());
                }
                out.flush();
            }
        } catch (IOException e) {
            // the session ended
        }
    }

    private static List<String> names(List<FileObject> files) {
        List<String> names = new ArrayList<>();
        for (FileObject f : files) {
            names.add(f.getName() + (f.getFileType().isDirectory() ? "/" : "") + " " + f.getPath());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void listsPairedDevicesAndTheirFolders() throws Exception {
        FileSystemManager fs = FileSystemManager.getInstance();
        assertEquals(List.of("Phone/ bt://" + ADDRESS + "/"), names(fs.listFiles("bt://")));
        assertEquals(List.of("DCIM/ bt://" + ADDRESS + "/DCIM/", "notes.txt bt://" + ADDRESS + "/notes.txt"),
                names(fs.listFiles("bt://" + ADDRESS + "/")));
        List<FileObject> pictures = fs.listFiles("bt://" + ADDRESS + "/DCIM/");
        assertEquals(List.of("a.jpg bt://" + ADDRESS + "/DCIM/a.jpg"), names(pictures));
        assertEquals(1234, pictures.get(0).length());
        assertTrue(ObexFileSystem.isAccessible("bt://" + ADDRESS + "/DCIM/a.jpg"));
    }

    @Test
    public void aMissingFolderOrUnpairedDeviceFails() throws Exception {
        try {
            FileSystemManager.getInstance().listFiles("bt://" + ADDRESS + "/Music/");
            fail("listed a folder the device doesn't have");
        } catch (FileSystemException expected) {
        }
        try {
            FileSystemManager.getInstance().listFiles("bt://66:77:88:99:AA:BB/");
            fail("listed a device that isn't paired");
        } catch (FileSystemException expected) {
        }
    }
}
