/*
 * Stand-in of the host platform: hands out the attachment file service.
 */
package kd.bos.fileservice.extension;

public class FileServiceExtFactory {

    private static final FileServiceExt ATTACH_FILE_SERVICE_EXT = new FileServiceExt();

    public static FileServiceExt getAttachFileServiceExt() {
        return ATTACH_FILE_SERVICE_EXT;
    }
}
