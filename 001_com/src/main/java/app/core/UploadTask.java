package app.core;

import android.app.Activity;

import com.pelvorix.android.pop.DialogTaskHandler;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A task that uploads its source files; the finished notification names the first of them. Started
 * by the encrypt:// page, it uploads them into the encrypted store: after asking for a password
 * (AccessTasks.EncryptTask), each file becomes name.eslock, in the private folder or in place, and
 * the plain file is removed. An .eslock file is AES-CBC with a key derived from the password by
 * PBKDF2; its header holds the salt, the IV, a password check and the file's original path, where
 * decrypt puts it back.
 */
public class UploadTask extends Task {
	/** The extension of an encrypted file, and the start of its header. */
	public static final String LOCKED_EXT = ".eslock";
	private static final byte[] MAGIC = {'E', 'S', 'L', 'K', 1};
	private static final int ITERATIONS = 10000;

	protected List<FileObject> sourceFiles = new ArrayList<FileObject>();

	public List<FileObject> getSourceFiles() {
		return this.sourceFiles;
	}

	/** The private folder that encrypt:// shows, made when first asked for. */
	public static File getEncryptFolder() {
		File folder = new File(FexApplication.getInstance().getFilesDir(), "encrypt");
		folder.mkdirs();
		return folder;
	}

	/** Encrypts the files into the encrypted store, asking the password through the activity. */
	public static UploadTask start(Activity activity, List<FileObject> files, TaskListener listener) {
		UploadTask task = new UploadTask();
		task.sourceFiles.addAll(files);
		task.setDecisionListener(new DialogTaskHandler(activity));
		task.addStateListener(listener);
		task.start();
		return task;
	}

	/**
	 * Decrypts the .eslock files back to where they were, asking the password through the
	 * activity (AccessTasks.DecryptTask); a wrong password leaves them locked and says so.
	 */
	public static Task startDecrypt(final Activity activity, final List<FileObject> files, TaskListener listener) {
		Task task = new Task() {
			@Override
			public boolean doWork() {
				AccessTasks.DecryptTask answer = requestDecision(AccessTasks.DecryptTask.class,
						PathUtils2.getParentPath(files.get(0).getPath()), false);
				if (answer.password == null) {
					return false;
				}
				for (FileObject file : files) {
					File locked = new File(file.getPath());
					try {
						if (decrypt(locked, answer.password) == null) {
							TaskExecutor.postToMain(() -> ToastUtils.show(activity, R.string.wrong_password, 0));
							return false;
						}
					} catch (IOException | GeneralSecurityException e) {
						setResult(10000, new TaskEvent.MessageResult(e.toString(), e));
						return false;
					}
					locked.delete();
					stats.count++;
				}
				return true;
			}
		};
		task.setDecisionListener(new DialogTaskHandler(activity));
		task.addStateListener(listener);
		task.start();
		return task;
	}

	@Override
	public boolean doWork() {
		AccessTasks.EncryptTask answer = requestDecision(AccessTasks.EncryptTask.class,
				sourceFiles.get(0).getPath(), false, sourceFiles.get(0).getName());
		if (answer.password == null) {
			return false;
		}
		for (FileObject file : sourceFiles) {
			File plain = new File(file.getPath());
			File folder = answer.savedPath != null ? new File(answer.savedPath) : plain.getParentFile();
			folder.mkdirs();
			try {
				encrypt(plain, new File(FileUtils.getUniquePath(new File(folder, plain.getName() + LOCKED_EXT).getPath())), answer.password);
			} catch (IOException | GeneralSecurityException e) {
				setResult(10000, new TaskEvent.MessageResult(e.toString(), e));
				return false;
			}
			plain.delete();
			stats.count++;
		}
		return true;
	}

	/** Writes source encrypted with the password to target. */
	public static void encrypt(File source, File target, String password) throws IOException, GeneralSecurityException {
		byte[] salt = new byte[16];
		byte[] iv = new byte[16];
		SecureRandom random = new SecureRandom();
		random.nextBytes(salt);
		random.nextBytes(iv);
		byte[] keys = deriveKeys(password, salt);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys, 0, 32, "AES"), new IvParameterSpec(iv));
		try (InputStream in = new BufferedInputStream(new FileInputStream(source));
			 DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(target)))) {
			out.write(MAGIC);
			out.write(salt);
			out.write(iv);
			out.write(keys, 32, 16);
			out.writeUTF(source.getPath());
			OutputStream encrypted = new CipherOutputStream(out, cipher);
			copy(in, encrypted);
			encrypted.close();
		}
	}

	/**
	 * Writes the file that source (an .eslock file) holds back to its original path and returns
	 * it; null when the password is wrong or source is no encrypted file.
	 */
	public static File decrypt(File source, String password) throws IOException, GeneralSecurityException {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(source)))) {
			byte[] magic = new byte[MAGIC.length];
			byte[] salt = new byte[16];
			byte[] iv = new byte[16];
			byte[] check = new byte[16];
			in.readFully(magic);
			in.readFully(salt);
			in.readFully(iv);
			in.readFully(check);
			byte[] keys = deriveKeys(password, salt);
			if (!Arrays.equals(magic, MAGIC) || !MessageDigest.isEqual(check, Arrays.copyOfRange(keys, 32, 48))) {
				return null;
			}
			File target = new File(in.readUTF());
			target.getParentFile().mkdirs();
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keys, 0, 32, "AES"), new IvParameterSpec(iv));
			try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
				copy(new CipherInputStream(in, cipher), out);
			}
			return target;
		}
	}

	/** 32 bytes of AES key, then 16 that check the password. */
	private static byte[] deriveKeys(String password, byte[] salt) throws GeneralSecurityException {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 48 * 8);
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[64 * 1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
