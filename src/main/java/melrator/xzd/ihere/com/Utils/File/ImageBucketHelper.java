/*
 * Reads the device's external image store into buckets grouped by bucket ID. Each bucket holds its
 * images with their file paths and, where the thumbnail table has a matching entry, a thumbnail
 * path. One shared instance keeps the results: init must run first to supply the ContentResolver,
 * then getBuckets loads on first use or on request and returns the cached buckets after that. A
 * load first fills the thumbnail map from the thumbnail table, then walks the media table and
 * looks up each image in that map.
 */
package melrator.xzd.ihere.com.Utils.File;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageBucketHelper {
    final String tag=getClass().getSimpleName();
    Context context;
    ContentResolver resolver;
    /**
     * Maps an image ID, as a string, to its thumbnail file path. The map is never cleared, so
     * later loads add entries or overwrite them.
     */
    HashMap<String ,String> thumbnails=new HashMap<String, String>();
    List<HashMap<String,String>> thumbnailRows=new ArrayList<HashMap<String, String>>();
    /**
     * Buckets keyed by bucket ID, cleared at the start of each load.
     */
    HashMap<String,ImageBucket> buckets=new HashMap<String,ImageBucket>();
    /**
     * Set after the first full load so that getBuckets(false) can reuse the cached buckets.
     */
    boolean loaded=false;

    private static ImageBucketHelper instance;
    private ImageBucketHelper(){}

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ImageBucketHelper getInstance(){
        if(instance==null){
            instance=new ImageBucketHelper();
        }
        return instance;
    }

    /**
     * Only the first context is kept and later calls are ignored, so the resolver stays tied to
     * that first context.
     */
    public void init(Context context){
        if(this.context==null){
            this.context=context;
            resolver=context.getContentResolver();
        }
    }


    private void loadThumbnails(){
        String[] projection={"", MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor thumbnailCursor=resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI
                ,projection,null,null,null);
        readThumbnails(thumbnailCursor);
    }



    private void readThumbnails(Cursor thumbnailCursor){
        // moveToFirst returns false on an empty cursor, so a table with no rows leaves the map
        // unchanged.
        if(thumbnailCursor.moveToFirst()){
            int idCol = thumbnailCursor.getColumnIndex("");
            int imageIdCol = thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataCol = thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            do {
                int imageId = thumbnailCursor.getInt(idCol);
                int imageIdInThumbnails = thumbnailCursor.getInt(imageIdCol);
                String imagePath = thumbnailCursor.getString(dataCol);

                // The key is IMAGE_ID, which links the thumbnail row to its source image.
                thumbnails.put(imageIdInThumbnails + "", imagePath);
            }while(thumbnailCursor.moveToNext());
        }
    }
    void loadImages(){
        long t1=System.currentTimeMillis();
        // Only buckets is reset here; the thumbnail map keeps entries from earlier loads.
        buckets.clear();
        loadThumbnails();
        final String[] projection={"", MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.PICASA_ID};
        final String where=null;
        final String whereArgs[]=null;
        Cursor cursor=resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        ,projection,where,whereArgs,null);
        // An empty media table skips the loop, which leaves buckets empty but still marks the load
        // as done.
        if(cursor.moveToFirst()){
            // getColumnIndexOrThrow makes a missing column fail immediately, whereas
            // readThumbnails gets -1 from getColumnIndex.
            int photoIdIdx = cursor.getColumnIndexOrThrow("");
            int photoDataIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int photoNameIdx=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int photoTitleIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
            int photoSizeIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            int bucketDisplayNameIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int picasaIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);

            int size=cursor.getCount();

            do {
                String _id=cursor.getString(photoIdIdx);
                String index=cursor.getString(photoNameIdx);
                String path = cursor.getString(photoDataIdx);
                String name = cursor.getString(photoTitleIdx);
                String size2 = cursor.getString(photoSizeIdx);
                String bucketName = cursor.getString(bucketDisplayNameIdx);
                String bucketId = cursor.getString(bucketIdIdx);
                String picasaId = cursor.getString(picasaIdIdx);

                // The first row seen for a bucket ID creates the bucket with an empty list and
                // that row's bucket display name. Later rows only increment count and append. For
                // example, rows with bucket IDs A, B, A give two buckets with counts 2 and 1.
                ImageBucket bucket=buckets.get(bucketId);
                if (bucket == null){
                    bucket=new ImageBucket();
                    buckets.put(bucketId,bucket);

                    bucket.images=new ArrayList<ImageItem>();
                    bucket.name=bucketName;
                }
                bucket.count++;
                ImageItem imageItem=new ImageItem();
                imageItem.name=_id;
                imageItem.path=path;
                // Null when no thumbnail entry was keyed by this value, and the adapters then
                // receive a null thumbnail path.
                imageItem.thumbPath=thumbnails.get(_id);
                bucket.images.add(imageItem);
            }while(cursor.moveToNext());
        }
        Iterator<Map.Entry<String,ImageBucket>> itr=buckets.entrySet().iterator();
        while(itr.hasNext()){
            Map.Entry<String,ImageBucket> entry=itr.next();
            ImageBucket b=entry.getValue();
            for(int i=0;i<b.images.size();++i){
                ImageItem ii=b.images.get(i);
            }
        }

        loaded=true;
        long t2=System.currentTimeMillis();
    }

    /**
     * Reloads when refresh is true or nothing has been loaded yet, so after the first load
     * getBuckets(false) only copies the map. The list is new each call but holds the same
     * ImageBucket objects as the cache, in HashMap order and not sorted.
     */
    public List<ImageBucket> getBuckets(boolean refresh){
        if(refresh||(!refresh && !loaded)){
            loadImages();
        }
        List<ImageBucket> tmpList=new ArrayList<ImageBucket>();
        Iterator<Map.Entry<String,ImageBucket>> itr=buckets.entrySet().iterator();
        while(itr.hasNext()){
            Map.Entry<String,ImageBucket> entry=itr.next();
            tmpList.add(entry.getValue());
        }
        return tmpList;
    }

}
