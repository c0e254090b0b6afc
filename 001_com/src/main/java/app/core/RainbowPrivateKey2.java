/*
 * Encodes and decodes, as ASN.1, a private key made of matrices a1 and a2, vectors vi and vj, a
 * byte list vk, and one layer object per consecutive pair of vk entries. The private constructor
 * parses a seven-element DER sequence and toASN1Primitive writes the same layout back, so the two
 * must change together. Values are stored as byte arrays and converted to short or int arrays by
 * RainbowArrayConverter in the public constructor and in each getter; getInstance is the parsing
 * entry point.
 */
package app.core;

public class RainbowPrivateKey2 extends org.bouncycastle.asn1.ASN1Object {
    /**
     * Only one of version and algorithmId is set: parsing picks by the type of element 0, and the
     * public constructor sets version to 1.
     */
    private org.bouncycastle.asn1.ASN1Integer version;
    private org.bouncycastle.asn1.ASN1ObjectIdentifier algorithmId;
    private byte[][] a1;
    private byte[][] a2;
    private byte[] vi;
    private byte[] vj;
    private byte[] vk;
    private RainbowLayer[] layers;

    private RainbowPrivateKey2(org.bouncycastle.asn1.ASN1Sequence seq) {
        int i;
        int j;
        int k;
        // Element 0 is either an INTEGER version or an OID; anything else makes
        // ASN1ObjectIdentifier.getInstance throw.
        if ((seq.getObjectAt(0) instanceof org.bouncycastle.asn1.ASN1Integer)) {
            this.version = org.bouncycastle.asn1.ASN1Integer.getInstance(seq.getObjectAt(0));
        } else {
            this.algorithmId = org.bouncycastle.asn1.ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
        }
        // The casts assume the exact layout, and an element of another type raises
        // ClassCastException.
        org.bouncycastle.asn1.ASN1Sequence a1Seq = (org.bouncycastle.asn1.ASN1Sequence) seq.getObjectAt(1);
        this.a1 = new byte[a1Seq.size()][];
        for (i = 0; i < a1Seq.size(); i++) {
            this.a1[i] = ((org.bouncycastle.asn1.ASN1OctetString) a1Seq.getObjectAt(i)).getOctets();
        }
        // vi, vj and vk each arrive wrapped in a one-element sequence, and only its first item is
        // read.
        this.vi = ((org.bouncycastle.asn1.ASN1OctetString) ((org.bouncycastle.asn1.ASN1Sequence) seq.getObjectAt(2)).getObjectAt(0)).getOctets();
        org.bouncycastle.asn1.ASN1Sequence a2Seq = (org.bouncycastle.asn1.ASN1Sequence) seq.getObjectAt(3);
        this.a2 = new byte[a2Seq.size()][];
        for (i = 0; i < a2Seq.size(); i++) {
            this.a2[i] = ((org.bouncycastle.asn1.ASN1OctetString) a2Seq.getObjectAt(i)).getOctets();
        }
        this.vj = ((org.bouncycastle.asn1.ASN1OctetString) ((org.bouncycastle.asn1.ASN1Sequence) seq.getObjectAt(4)).getObjectAt(0)).getOctets();

        this.vk = ((org.bouncycastle.asn1.ASN1OctetString) ((org.bouncycastle.asn1.ASN1Sequence) seq.getObjectAt(5)).getObjectAt(0)).getOctets();
        org.bouncycastle.asn1.ASN1Sequence layerSeq = (org.bouncycastle.asn1.ASN1Sequence) seq.getObjectAt(6);
        // Per-layer parts are first gathered into four arrays indexed by layer position; the layer
        // objects are built from them afterwards.
        byte[][][][] quadCoeffsA = new byte[layerSeq.size()][][][];
        byte[][][][] quadCoeffsB = new byte[layerSeq.size()][][][];
        byte[][][] linearCoeffs = new byte[layerSeq.size()][][];
        byte[][] constants = new byte[layerSeq.size()][];
        for (i = 0; i < layerSeq.size(); i++) {
            org.bouncycastle.asn1.ASN1Sequence layer = (org.bouncycastle.asn1.ASN1Sequence) layerSeq.getObjectAt(i);

            // Each layer sequence holds quadA at [0] as rows of octet strings, quadB at [1] in the
            // same shape, linear octet strings at [2] and a bare constants octet string at [3].
            org.bouncycastle.asn1.ASN1Sequence quadASeq = (org.bouncycastle.asn1.ASN1Sequence) layer.getObjectAt(0);
            quadCoeffsA[i] = new byte[quadASeq.size()][][];
            for (j = 0; j < quadASeq.size(); j++) {
                org.bouncycastle.asn1.ASN1Sequence quadARow = (org.bouncycastle.asn1.ASN1Sequence) quadASeq.getObjectAt(j);
                quadCoeffsA[i][j] = new byte[quadARow.size()][];
                for (k = 0; k < quadARow.size(); k++) {
                    quadCoeffsA[i][j][k] = ((org.bouncycastle.asn1.ASN1OctetString) quadARow.getObjectAt(k)).getOctets();
                }
            }
            org.bouncycastle.asn1.ASN1Sequence quadBSeq = (org.bouncycastle.asn1.ASN1Sequence) layer.getObjectAt(1);
            quadCoeffsB[i] = new byte[quadBSeq.size()][][];
            for (j = 0; j < quadBSeq.size(); j++) {
                org.bouncycastle.asn1.ASN1Sequence quadBRow = (org.bouncycastle.asn1.ASN1Sequence) quadBSeq.getObjectAt(j);
                quadCoeffsB[i][j] = new byte[quadBRow.size()][];
                for (k = 0; k < quadBRow.size(); k++) {
                    quadCoeffsB[i][j][k] = ((org.bouncycastle.asn1.ASN1OctetString) quadBRow.getObjectAt(k)).getOctets();
                }
            }
            org.bouncycastle.asn1.ASN1Sequence linearSeq = (org.bouncycastle.asn1.ASN1Sequence) layer.getObjectAt(2);
            linearCoeffs[i] = new byte[linearSeq.size()][];
            for (j = 0; j < linearSeq.size(); j++) {
                linearCoeffs[i][j] = ((org.bouncycastle.asn1.ASN1OctetString) linearSeq.getObjectAt(j)).getOctets();
            }
            constants[i] = ((org.bouncycastle.asn1.ASN1OctetString) layer.getObjectAt(3)).getOctets();
        }
        // The layer count comes from vk, not from the encoded list: vk must be non-empty, and the
        // list must hold at least vk.length - 1 entries. Layer i receives vk[i] and vk[i + 1], so
        // vk {a, b, c} builds layers (a, b) and (b, c), and any extra encoded layers are ignored.
        this.layers = new RainbowLayer[this.vk.length - 1];
        for (i = 0; i < this.layers.length; i++) {
            this.layers[i] = new RainbowLayer(this.vk[i], this.vk[(i + 1)], RainbowArrayConverter.toShorts3D(quadCoeffsA[i]), RainbowArrayConverter.toShorts3D(quadCoeffsB[i]), RainbowArrayConverter.toShorts2D(linearCoeffs[i]), RainbowArrayConverter.toShorts(constants[i]));
        }
    }

    /**
     * Always records version 1 and leaves algorithmId null; the layers array is kept by reference.
     */
    public RainbowPrivateKey2(short[][] a1, short[] vi, short[][] a2, short[] vj, int[] vk, RainbowLayer[] layers) {
        this.version = new org.bouncycastle.asn1.ASN1Integer(1L);
        this.a1 = RainbowArrayConverter.toBytes2D(a1);
        this.vi = RainbowArrayConverter.toBytes(vi);
        this.a2 = RainbowArrayConverter.toBytes2D(a2);
        this.vj = RainbowArrayConverter.toBytes(vj);
        this.vk = RainbowArrayConverter.intsToBytes(vk);
        this.layers = layers;
    }

    /**
     * Returns an existing instance unchanged, parses anything ASN1Sequence.getInstance accepts,
     * and maps null to null.
     */
    public static RainbowPrivateKey2 getInstance(Object obj)
    {
        if ((obj instanceof RainbowPrivateKey2)) {
            return (RainbowPrivateKey2)obj;
        }
        if (obj != null) {
            return new RainbowPrivateKey2(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive()
    {
        org.bouncycastle.asn1.ASN1EncodableVector result = new org.bouncycastle.asn1.ASN1EncodableVector();
        int i;
        org.bouncycastle.asn1.ASN1EncodableVector layerVector;
        // Mirrors parsing: version is written when present, otherwise algorithmId.
        if (this.version == null) {
            result.add(this.algorithmId);
        } else {
            result.add(this.version);
        }
        org.bouncycastle.asn1.ASN1EncodableVector vector = new org.bouncycastle.asn1.ASN1EncodableVector();
        for (i = 0; i < this.a1.length; i++) {
            vector.add(new org.bouncycastle.asn1.DEROctetString(this.a1[i]));
        }
        result.add(new org.bouncycastle.asn1.DERSequence(vector));
        // vi, vj and vk are each wrapped again in a one-element sequence to match what parsing
        // unwraps.
        vector = new org.bouncycastle.asn1.ASN1EncodableVector();
        vector.add(new org.bouncycastle.asn1.DEROctetString(this.vi));
        result.add(new org.bouncycastle.asn1.DERSequence(vector));
        vector = new org.bouncycastle.asn1.ASN1EncodableVector();
        for (i = 0; i < this.a2.length; i++) {
            vector.add(new org.bouncycastle.asn1.DEROctetString(this.a2[i]));
        }
        result.add(new org.bouncycastle.asn1.DERSequence(vector));
        vector = new org.bouncycastle.asn1.ASN1EncodableVector();
        vector.add(new org.bouncycastle.asn1.DEROctetString(this.vj));
        result.add(new org.bouncycastle.asn1.DERSequence(vector));
        vector = new org.bouncycastle.asn1.ASN1EncodableVector();
        vector.add(new org.bouncycastle.asn1.DEROctetString(this.vk));
        result.add(new org.bouncycastle.asn1.DERSequence(vector));
        org.bouncycastle.asn1.ASN1EncodableVector layersVector = new org.bouncycastle.asn1.ASN1EncodableVector();
        // The encoded layer count equals layers.length, while parsing rebuilds the count from
        // vk.length - 1. A round trip therefore holds only when layers.length equals vk.length -
        // 1.
        for (i = 0; i < this.layers.length; i++) {
            layerVector = new org.bouncycastle.asn1.ASN1EncodableVector();
            byte[][][] quadA = RainbowArrayConverter.toBytes3D(this.layers[i].getQuadCoeffsA());
            vector = new org.bouncycastle.asn1.ASN1EncodableVector();
            for (int j = 0; j < quadA.length; j++) {
                org.bouncycastle.asn1.ASN1EncodableVector row = new org.bouncycastle.asn1.ASN1EncodableVector();
                for (int k = 0; k < quadA[j].length; k++) {
                    row.add(new org.bouncycastle.asn1.DEROctetString(quadA[j][k]));
                }
                vector.add(new org.bouncycastle.asn1.DERSequence(row));
            }
            layerVector.add(new org.bouncycastle.asn1.DERSequence(vector));
            byte[][][] quadB = RainbowArrayConverter.toBytes3D(this.layers[i].getQuadCoeffsB());
            vector = new org.bouncycastle.asn1.ASN1EncodableVector();
            for (int m = 0; m < quadB.length; m++) {
                org.bouncycastle.asn1.ASN1EncodableVector row = new org.bouncycastle.asn1.ASN1EncodableVector();
                for (int n = 0; n < quadB[m].length; n++) {
                    row.add(new org.bouncycastle.asn1.DEROctetString(quadB[m][n]));
                }
                vector.add(new org.bouncycastle.asn1.DERSequence(row));
            }
            layerVector.add(new org.bouncycastle.asn1.DERSequence(vector));
            byte[][] linear = RainbowArrayConverter.toBytes2D(this.layers[i].getLinearCoeffs());
            vector = new org.bouncycastle.asn1.ASN1EncodableVector();
            for (int j = 0; j < linear.length; j++) {
                vector.add(new org.bouncycastle.asn1.DEROctetString(linear[j]));
            }
            layerVector.add(new org.bouncycastle.asn1.DERSequence(vector));

            // Constants are written as a bare octet string, not wrapped in a sequence, matching
            // layer element 3 on parse.
            layerVector.add(new org.bouncycastle.asn1.DEROctetString(RainbowArrayConverter.toBytes(this.layers[i].getConstants())));

            layersVector.add(new org.bouncycastle.asn1.DERSequence(layerVector));
        }
        result.add(new org.bouncycastle.asn1.DERSequence(layersVector));
        return new org.bouncycastle.asn1.DERSequence(result);
    }

    /**
     * Each getter decodes the stored bytes again through RainbowArrayConverter on every call.
     */
    public short[] getVi() {
        return RainbowArrayConverter.toShorts(this.vi);
    }

    public short[] getVj() {
        return RainbowArrayConverter.toShorts(this.vj);
    }

    public short[][] getA1() {
        return RainbowArrayConverter.toShorts2D(this.a1);
    }

    public short[][] getA2() {
        return RainbowArrayConverter.toShorts2D(this.a2);
    }

    /**
     * Returns the internal layer array itself rather than a converted copy.
     */
    public RainbowLayer[] getLayers() {
        return this.layers;
    }

    public int[] getVk() {
        return RainbowArrayConverter.toInts(this.vk);
    }
}
