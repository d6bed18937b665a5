package com.unity3d.player;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.invoke.MethodHandles;

/**
 * Test helper: defines an empty com.unity3d.player.UnityPlayer in the test's class loader, so the SDK
 * sees a Unity host (AppPlateform.isUnity3D). Use it only in a test class with its own sandbox.
 */
public class UnityHost {

    public static void define() throws IOException, IllegalAccessException {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            return;
        } catch (ClassNotFoundException e) {
            // not defined yet
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0xCAFEBABE);
        out.writeShort(0);
        out.writeShort(52); // class file of Java 8
        out.writeShort(5); // constant pool: 1 class, 2 its name, 3 super class, 4 its name
        out.writeByte(7);
        out.writeShort(2);
        out.writeByte(1);
        out.writeUTF("com/unity3d/player/UnityPlayer");
        out.writeByte(7);
        out.writeShort(4);
        out.writeByte(1);
        out.writeUTF("java/lang/Object");
        out.writeShort(0x21); // public
        out.writeShort(1);
        out.writeShort(3);
        out.writeLong(0); // no interfaces, fields, methods, attributes
        MethodHandles.lookup().defineClass(bytes.toByteArray());
    }
}
