/*
 * Wraps a raw device message and reads or writes its fields at fixed byte offsets. Numeric fields
 * are 32-bit little-endian ints: command, flags, base port, port offset, timeout and retry count.
 * Status and mode are single bytes. Names, addresses and descriptions are zero-padded text fields.
 * Alongside the bytes it keeps state that never enters the buffer: a location override, a state
 * value, two conflict flags and an attached address holder. getLocation chooses the address used
 * to reach the device, and copy/clone carry that choice into an independent buffer. KNOWN_DEVICES
 * is the product table that CryptoHelper searches.
 */
package kcenter;

public final class DeviceMessage
{

    /**
     * Every accessor uses fixed offsets into this array. A getter or setter whose field lies past
     * the end throws ArrayIndexOutOfBoundsException. The fixed fields end at byte 256, and the
     * long description ends at 288.
     */
    private byte buffer[];
    private String location;
    private int state;
    private boolean ethernetConflict;
    private boolean wifiConflict;
    /**
     * CryptoHelper reads only the name and value of each entry, comparing the name to a product
     * and the value as a version prefix.
     */
    static final NamedToggle KNOWN_DEVICES[] =
    {
        new NamedToggle("KLEv2", "klev2", false), new NamedToggle("KMINI", "kmini", false), new NamedToggle("KLEv3", "klev3", false)
    };
    private AddressHolder attachment;

    public DeviceMessage(byte[] msg)
    {
        attachment = null;
        buffer = null;
        location = null;
        state = 0;
        ethernetConflict = false;
        wifiConflict = false;
        // The array is cloned, so later changes by the caller do not reach this message. A null
        // array throws NullPointerException here.
        buffer = msg.clone();
    }

    /**
     * Returns the length of a zero-terminated string in a fixed-width field: the position of the
     * first zero byte counted from ofs, or maxLen when the field has no zero. For bytes 'a', 'b',
     * 0 starting at ofs it returns 2.
     */
    private static int fixedStringLength(byte buf[], int ofs, int maxLen)
    {
        for(int k = ofs; k < ofs + maxLen; k++)
        {
            if(buf[k] == 0)
            {
                return k - ofs;
            }
        }

        return maxLen;
    }

    /**
     * Replaces the buffer with a new zero-filled array of the given size, discarding every field.
     */
    public final void resizeBuffer(int size)
    {
        buffer = new byte[size];
    }

    public final int getBufferLength()
    {
        if(buffer != null)
        {
            return buffer.length;
        } else
        {
            return 0;
        }
    }

    /**
     * Returns the live buffer, not a copy, so writes by the caller change this message.
     */
    public final byte[] getMessage()
    {
        return buffer;
    }

    public final int getCommand()
    {
        int value = 0;
        for(int i = 0; i < 4; i++)
        {
            // Byte i is shifted left by 8*i to form a little-endian int. Bytes 01 02 00 00 give
            // 0x0201, which is 513.
            value += (buffer[i] & 0xff) << (i << 3);
        }

        return value;
    }

    public final void setCommand(int value)
    {
        for(int i = 0; i < 4; i++)
        {
            // Writes the low byte first, the inverse of getCommand.
            buffer[i] = (byte)(value >> (i << 3));
        }

    }

    public final int getFlags()
    {
        int value = 0;
        for(int i = 0; i < 4; i++)
        {
            value += (buffer[i + 4] & 0xff) << (i << 3);
        }

        return value;
    }

    @Override
    public final String toString()
    {
        return getDescription();
    }

    public final void setFlags(int value)
    {
        int localValue = value;
        // Bit 4 is always forced on, so getFlags after setFlags(0) returns 4.
        localValue |= 4;
        for(int i = 0; i < 4; i++)
        {
            buffer[i + 4] = (byte)(localValue >> (i << 3));
        }

    }

    public final String getDeviceName()
    {
        // Reads up to 14 bytes from offset 8 and decodes them with the platform default charset.
        return new String(buffer, 8, fixedStringLength(buffer, 8, 14));
    }

    public final void setDeviceName(String name)
    {
        // Longer names are cut to 14 bytes and shorter ones are zero-padded. A name of exactly 14
        // bytes leaves no terminator, so getDeviceName stops at its maxLen cap.
        byte aName[] = name.getBytes();
        for(int i = 0; i < 14; i++)
        {
            if(i < aName.length)
            {
                buffer[i + 8] = aName[i];
            } else
            {
                buffer[i + 8] = 0;
            }
        }

    }

    public final String getProductName()
    {
        return new String(buffer, 22, fixedStringLength(buffer, 22, 20));
    }

    /**
     * A location set through setLocation takes priority. Otherwise, a status with both bits of
     * mask 5 set selects the wired IP. Failing that, a mode with both bits of mask 5 set selects
     * the Wi-Fi IP, and any other case falls back to the wired IP. For status 1 and mode 7, 1 & 5
     * is 1 and 7 & 5 is 5, so the Wi-Fi address is returned.
     */
    public final String getLocation()
    {
        if(location == null)
        {
            if((getStatus() & 5) == 5)
            {
                return getIpAddress();
            }
            if((getMode() & 5) == 5)
            {
                return getWifiIpAddress();
            } else
            {
                return getIpAddress();
            }
        } else
        {
            return location;
        }
    }

    public final void setLocation(String newLocation)
    {
        location = newLocation;
    }

    public final void setProductName(String name)
    {
        byte productName[] = name.getBytes();
        for(int i = 0; i < 20; i++)
        {
            if(i < productName.length)
            {
                buffer[i + 22] = productName[i];
            } else
            {
                buffer[i + 22] = 0;
            }
        }

    }

    public final String getMacAddress()
    {
        return new String(buffer, 42, fixedStringLength(buffer, 42, 20));
    }

    public final void setMacAddress(String mac)
    {
        byte aMac[] = mac.getBytes();
        for(int i = 0; i < 20; i++)
        {
            if(i < aMac.length)
            {
                buffer[i + 42] = aMac[i];
            } else
            {
                buffer[i + 42] = 0;
            }
        }

    }

    public final String getDescription()
    {
        return new String(buffer, 62, fixedStringLength(buffer, 62, 32));
    }

    public final void setDescription(String description)
    {
        byte aDescription[] = description.getBytes();
        for(int i = 0; i < 32; i++)
        {
            if(i < aDescription.length)
            {
                buffer[i + 62] = aDescription[i];
            } else
            {
                buffer[i + 62] = 0;
            }
        }

    }

    /**
     * Buffers shorter than 288 bytes have no long description field, so the short description is
     * returned instead.
     */
    public final String getLongDescription()
    {
        if(buffer.length < 256 + 32)
        {
            return getDescription();
        }
        return new String(buffer, 256, fixedStringLength(buffer, 256, 32));
    }

    public final void setLongDescription(String description)
    {
        // Requires a buffer of at least 288 bytes, because bytes 256 to 287 are written without a
        // length check.
        byte aDescription[] = description.getBytes();
        for(int i = 0; i < 32; i++)
        {
            if(i < aDescription.length)
            {
                buffer[i + 256] = aDescription[i];
            } else
            {
                buffer[i + 256] = 0;
            }
        }

    }

    public final String getIpAddress()
    {
        return new String(buffer, 94, fixedStringLength(buffer, 94, 20));
    }

    public final void setIpAddress(String ip)
    {
        byte aIp[] = ip.getBytes();
        for(int i = 0; i < 20; i++)
        {
            if(i < aIp.length)
            {
                buffer[i + 94] = aIp[i];
            } else
            {
                buffer[i + 94] = 0;
            }
        }

    }

    public final String getSubnetMask()
    {
        return new String(buffer, 114, fixedStringLength(buffer, 114, 20));
    }

    public final void setSubnetMask(String mask)
    {
        byte aMask[] = mask.getBytes();
        for(int i = 0; i < 20; i++)
        {
            if(i < aMask.length)
            {
                buffer[i + 114] = aMask[i];
            } else
            {
                buffer[i + 114] = 0;
            }
        }

    }

    public final String getGateway()
    {
        return new String(buffer, 134, fixedStringLength(buffer, 134, 20));
    }

    public final void setGateway(String gateway)
    {
        byte aGateway[] = gateway.getBytes();
        for(int i = 0; i < 20; i++)
        {
            if(i < aGateway.length)
            {
                buffer[i + 134] = aGateway[i];
            } else
            {
                buffer[i + 134] = 0;
            }
        }

    }

    public final int getStatus()
    {
        // Masked to 0..255, so a stored 0xFF reads as 255 rather than -1.
        return buffer[154] & 0xff;
    }

    public final void setStatus(int status)
    {
        buffer[154] = (byte)status;
    }

    public final int getMode()
    {
        return buffer[155] & 0xff;
    }

    public final int getBasePort()
    {
        int value = 0;
        for(int i = 0; i < 4; i++)
        {
            // Multiplying by 1 << 8i gives the same little-endian decoding as the shift in
            // getCommand.
            value += (buffer[i + 156] & 0xff) * (1 << i * 8);
        }

        return value;
    }

    public final void setBasePort(int value)
    {
        for(int i = 0; i < 4; i++)
        {
            buffer[i + 156] = (byte)(value >> (i << 3));
        }

    }

    public final int getPortOffset()
    {
        int value = 0;
        for(int i = 0; i < 4; i++)
        {
            value += (buffer[i + 160] & 0xff) * (1 << i * 8);
        }

        return value;
    }

    public final void setPortOffset(int value)
    {
        for(int i = 0; i < 4; i++)
        {
            buffer[i + 160] = (byte)(value >> (i << 3));
        }

    }

    public final int getTimeout()
    {
        int value = 0;
        for(int i = 0; i < 4; i++)
        {
            value += (buffer[i + 164] & 0xff) * (1 << i * 8);
        }

        return value;
    }

    public final void setTimeout(int timeout)
    {
        for(int i = 0; i < 4; i++)
        {
            buffer[i + 164] = (byte)(timeout >> (i << 3));
        }

    }

    public final int getRetryCount()
    {
        int value = 0;
        for(int i = 0; i < 4; i++)
        {
            value += (buffer[i + 168] & 0xff) * (1 << i * 8);
        }

        return value;
    }

    public final void setRetryCount(int retries)
    {
        for(int i = 0; i < 4; i++)
        {
            buffer[i + 168] = (byte)(retries >> (i << 3));
        }

    }

    public final String getWifiMacAddress()
    {
        return new String(buffer, 176, fixedStringLength(buffer, 176, 20));
    }

    public final String getWifiIpAddress()
    {
        return new String(buffer, 196, fixedStringLength(buffer, 196, 20));
    }

    public final String getWifiSubnetMask()
    {
        return new String(buffer, 216, fixedStringLength(buffer, 216, 20));
    }

    /**
     * Bytes 236 to 255, ending just before the long description at 256.
     */
    public final String getFirmwareBuild()
    {
        return new String(buffer, 236, fixedStringLength(buffer, 236, 20));
    }

    public final void setState(int newState)
    {
        state = newState;
    }

    public final void setAttachment(AddressHolder newAttachment)
    {
        attachment = newAttachment;
    }

    public final AddressHolder getAttachment()
    {
        return attachment;
    }

    /**
     * The new message gets its own clone of the buffer and shares the same attachment object.
     * location is fixed to what getLocation returns now, so later status or mode changes do not
     * move the copy. The conflict flags are not copied and start false.
     */
    public final DeviceMessage copy()
    {
        DeviceMessage message = new DeviceMessage(buffer);
        message.attachment = attachment;
        message.state = state;
        message.location = getLocation();
        return message;
    }

    final void markEthernetConflict()
    {
        ethernetConflict = true;
    }

    final boolean hasEthernetConflict()
    {
        return ethernetConflict;
    }

    final void markWifiConflict()
    {
        wifiConflict = true;
    }

    final boolean hasWifiConflict()
    {
        return wifiConflict;
    }

    /**
     * True once either conflict has been marked. No method here clears a mark.
     */
    final boolean isConflict()
    {
        return ethernetConflict || wifiConflict;
    }

    @Override
    public final Object clone()
    {
        return copy();
    }
}
