/*
 * Holds two block ciphers as static routines working on caller-owned key schedules. For CAST-128,
 * the three-argument expandKey fills a masking-subkey array and a rotation-subkey array and
 * returns the round count; encryptBlock and decryptBlock then take those same arrays and that
 * count, and each rewrites an 8-byte block in place. For IDEA, the one-argument expandKey yields
 * 52 subkeys that processBlock applies to an 8-byte block in place. The only shared state is the
 * S-box table, filled once when the class loads and only read afterwards.
 */
package EvriRen;

/**
 * Block cipher cores on expanded key schedules: CAST-128 (CAST5, RFC 2144) with its masking and
 * rotation subkeys, and IDEA (OpenPGP algorithm 1) with its 52 encryption subkeys.
 */
final class CipherCore
{
    /** RFC 2144 S-boxes S1 to S8, as hex text of 256 big-endian words each. */
    private static final String[] S_HEX = {
        "30fb40d49fa0ff0b6beccd2f3f258c7a1e213f2f9c004dd36003e540cf9fc949bfd4af2788bbbdb5e203409098d096756e63a0e015c361d2"
        + "c2e7661d22d4ff8e28683b6fc07fd059ff2379c8775f50e243c340d3df2f8656887ca41aa2d2bd2da1c9e0d6346c481961b76d8722540f2f"
        + "2abe32e1aa54166b22568e3aa2d341d066db40c8a784392f004dff2f2db9d2de97943fac4a97c1d8527644b7b5f437a7b82cbaefd751d159"
        + "6ff7f0ed5a097a1f827b68d090ecf52e22b0c054bc8e59354b6d2f7f50bb64a2d2664910bee5812db7332290e93b159fb48ee4114bff345d"
        + "fd45c240ad31973fc4f6d02e55fc8165d5b1caada1ac2daea2d4b76dc19b0c50882240f20c6e4f38a4e4bfd74f5ba272564c1d2fc59c5319"
        + "b949e354b04669feb1b6ab8ac71358dd6385c545110f935d57538ad56a390493e63d37e02a54f6b33a787d5f6276a0b519a6fcdf7a42206a"
        + "29f9d4d5f61b1891bb72275eaa50816738901091c6b505eb84c7cb8c2ad75a0f874a1427a2d1936b2ad286afaa56d291d7894360425c750d"
        + "93b39e26187184c96c00b32d73e2bb14a0bebc3c5462377964459eab3f328b827718cf8259a2cea604ee002e89fe78e63fab0950325ff6c2"
        + "81383f056963c5c876cb5ad6d49974c9ca180dcf380782d5c7fa5cf68ac3151135e79e1347da91d0f40f9086a7e2419e31366241051ef495"
        + "aa573b044a805d8d548300d000322a3cbf64cddfba57a68e75c6372b50afd341a7c13275915a0bf56b54bfab2b0b1426ab4cc9d7449ccd82"
        + "f7fbf265ab85c5f31b55db94aad4e324cfa4bd3f2deaa3e29e204d02c8bd25aceadf55b3d5bd9e98e31231b22ad5ad6c954329deadbe4528"
        + "d8710f69aa51c90faa786bf622513f1eaa51a79b2ad344cc7b5a41f0d37cfbad1b06950541ece491b4c332e6032268d4c9600accce387e6d"
        + "bf6bb16c6a70fb780d03d9c9d4df39dee01063da4736f4645ad328d8b347cc9675bb0fc398511bfb4ffbcc35b58bcf6ae11f0abcbfc5fe4a"
        + "a70aec10ac39570a3f04442f6188b153e0397a2e5727cb799ceb418f1cacd68d2ad37c960175cb9dc69dff09c75b65f0d9db40d8ec0e7779"
        + "4744ead4b11c3274dd24cb9e7e1c54bdf01144f9d2240eb19675b3fda3ac3755d47c27af51c85f4d56907596a5bb15e6580304f0ca042cf1"
        + "011a37ea8dbfaadb35ba3e4a3526ffa0c37b4d09bc306ed998a526665648f725ff5e569d0ced63d07c63b2cf700b45e1d5ea50f185a92872"
        + "af1fbda7d4234870a7870bf32d3b4d7942e041980cd0ede726470db8f881814c474d6ad77c0c5e5cd1231959381b7298f5d2f4dbab838653"
        + "6e2f1e2383719c9ebd91e0469a56456edc39200c20c8c571962bda1ce1e696ffb141ab087cca89b91a69e78302cc4843a2f7c579429ef47d"
        + "427b169c5ac9f049dd8f0f005c8165bf",
        "1f201094ef0ba75b69e3cf7e393f4380fe61cf7aeec5207a55889c9472fc0651ada7ef794e1d7235d55a63cede0436ba99c430ef5f0c0794"
        + "18dcdb7da1d6eff3a0b52f7b59e83605ee15b094e9ffd909dc440086ef944459ba83ccb3e0c3cdfbd1da41813b092ab1f997f1c1a5e6cf7b"
        + "01420ddbe4e7ef5b25a1ff41e180f8061fc41080179bee7ad37ac6a9fe5830a498de8b7f77e83f4e7992926924fa9f7be113c85bacc40083"
        + "d7503525f7ea615f621431540d554b635d681121c866c3593d63cf73cee234c0d4d87e875c672b21071f618139f7627f361e3084e4eb573b"
        + "602f64a4d63acd9c1bbc46359e81032d2701f50c99847ab4a0e3df79ba6cf38c108430942537a95ef46f6ffea1ff3b1f208cfb6a8f458c74"
        + "d9e0a2274ec73a34fc884f693e4de8dfef0e00883559648d8a45388c1d804366721d9bfda58684bbe8256333844e8212128d8098fed33fb4"
        + "ce280ae127e19ba5d5a6c252e49754bdc5d655ddeb66706477840b4da1b6a80184db26a9e0b5671421f043b7e5d0586054f03084066ff472"
        + "a31aa153dadc4755b5625dbf68561be683ca6b942d6ed23beccf01dba6d3d0bab6803d5caf77a70933b4a34c397bc8d65ee22b955f0e5304"
        + "81ed6f6120e74364b45e1378de18639b881ca122b96726d18049a7e822b7da7b5e552d255272d23779d2951cc60d894c488cb4021ba4fe5b"
        + "a4b09f6b1ca815cfa20c30058871df63b9de2fcb0cc6c9e90beeff53e3214517b45428359f63293cee41e7296e1d2d7c500452861e6685f3"
        + "f33401c630a22c9531a7085060930f1373f98417a1269859ec645c4452c877a9cdff33a6a02b17417cbad9a22180036f50d99c08cb3f4861"
        + "c26bd76564a3f6ab8034267625a75e7be4e6d1fc20c710e6cdf0b68017844d3b31eef84d7e0824e42ccb49eb846a3bae8ff77888ee5d60f6"
        + "7af756732fdd5cdba11631c130f66f43b3faec54157fd7faef8579ccd152de58db2ffd5e8f32ce19306af97a02f03ef899319ad5c242fa0f"
        + "a7e3ebb0c68e4906b8da230c80823028dcdef3c8d35fb171088a1bc8bec0c56061a3c9e8bca8f54dc72feffa22822e9982c570b4d8d94e89"
        + "8b1c34bc301e16e6273be979b0ffeaa661d9b8c600b24869b7ffce3f08dc283b43daf65af7e197987619b72f8f1c9ba4dc8637a016a7d3b1"
        + "9fc393b7a7136eebc6bcc63e1a513742ef6828bc520365d62d6a77ab3527ed4b821fd216095c6e2edb92f2fb5eea29cb145892f591584f7f"
        + "5483697b2667a8cc851960488c4bacea833860d40d23e0f96c387e8a0ae6d249b284600cd835731ddcb1c647ac4c56ea3ebd81b3230eabb0"
        + "6438bc87f0b5b1fa8f5ea2b3fc1846420a036b7a4fb089bd649da589a345415e5c0383233e5d3bb943d795727e6dd07c06dfdf1e6c6cc4ef"
        + "7160a53973bfbe70838776054523ecf1",
        "8defc24025fa5d9feb903dbfe810c90747607fff369fe44b8c1fc644aececa90beb1f9bfeefbcaeae8cf195051df07ae920e8806f0ad0548"
        + "e13c8d83927010d511107d9f07647db9b2e3e4d43d4f285eb9afa820fade82e0a067268b8272792e553fb2c0489ae22bd4ef9794125e3fbc"
        + "21fffcee825b1bfd9255c5ed1257a2404e1a8302bae07fff528246e78e57140e3373f7bf8c9f8188a6fc4ee8c982b5a5a8c01db7579fc264"
        + "67094f31f2bd3f5f40fff7c11fb78dfc8e6bd2c1437be59b99b03dbfb5dbc64b638dc0e655819d99a197c81c4a012d6ec5884a28ccc36f71"
        + "b843c2136c0743f18309893c0feddd5f2f7fe850d7c07f7e02507fbf5afb9a04a747d2d01651192eaf70bf3e58c313805f98302e727cc3c4"
        + "0a0fb4020f7fef828c96fdad5d2c2aae8ee99a4950da88b88427f4a01eac5790796fb4498252dc15efbd7d9ba672597dada840d845f54504"
        + "fa5d7403e83ec3054f91751a925669c223efe941a903f12e60270df20276e4b694fd6574927985b28276dbcb02778176f8af918d4e48f79e"
        + "8f616ddfe29d840e842f7d83340ce5c896bbb68293b4b148ef303cab984faf28779faf9b92dc560d224d1e208437aa887d29dc962756d3dc"
        + "8b907ceeb51fd240e7c07ce3e566b4a1c3e9615e3cf8209d6094d1e3cd9ca3415c76460e00ea983bd4d67881fd47572cf76cedd9bda8229c"
        + "127dadaa438a074e1f97c090081bdb8a93a07ebeb938ca1597b03cff3dc2c0f88d1ab2ec64380e5168cc7bfbd90f2788124901815de5ffd4"
        + "dd7ef86a76a2e214b9a40368925d958f4b39fffaba39aee9a4ffd30bfaf7933b6d498623193cbcfa27627545825cf47a61bd8ba0d11e42d1"
        + "cead04f4127ea39210428db78272a9729270c4a8127de50b285ba1c83c62f44f35c0eaa5e805d231428929fbb4fcdf824fb66a530e7dc15b"
        + "1f081fab108618aefcfd086df9ff2889694bcc11236a5cae12deca4d2c3f8cc5d2d02dfef8ef5896e4cf52da95155b67494a488cb9b6a80c"
        + "5c8f82bc89d36b453a609437ec00c9a9447152530a874b49d773bc407c34671c02717ef64feb5536a2d02fffd2bf60c4d43f03c050b4ef6d"
        + "07478cd1006e1888a2e53f55b9e6d4bca204801697573833d7207d67de0f8f3d72f87b33abcc4f337688c55d7b00a6b0947b0001570075d2"
        + "f9bb88f88942019e4264a5ff856302e072dbd92bee971b696ea22fde5f08ae2baf7a616de5c98767cf1febd261efc8c2f1ac2571cc8239c2"
        + "67214cb8b1e583d1b7dc3e627f10bdcef90a5c380ff0443d606e6dc660543a495727c1482be98a1d8ab4173820e1be24af96da0f68458425"
        + "99833be5600d457d282f93508334b362d91d11202b6d8da0642b1e319c305a0052bce6881b03588af7baefd54142ed9ca4315c1183323ec5"
        + "dfef4636a133c501e9d3531cee353783",
        "9db304201fb6e9dea7be7befd273a2984a4f7bdb64ad8c5785510443fa020ed17e287affe60fb663095f35a179ebf120fd059d436497b7b1"
        + "f3641f63241e4adf28147f5f4fa2b8cdc94300400cc32220fdd30b30c0a5374f1d2d00d924147b15ee4d111a0fca516771ff904c2d195ffe"
        + "1a05645f0c13fefe081b08ca0517012180530100e83e5efeac9af4f87fe72701d2b8ee5f06df4261bb9e9b8a7293ea25ce84ffdff5718801"
        + "3dd64b04a26f263b7ed48400547eebe6446d4ca06cf3d6f52649abdfaea0c7f536338cc1503f7e93d377206111b638e172500e03f80eb2bb"
        + "abe0502eec8d77de57971e81e14f6746c93354006920318f081dbb99ffc304a54d3518057f3d5ce3a6c866c65d5bcca9daec6fea9f926f91"
        + "9f46222f3991467da5bf6d8e1143c44f43958302d0214eeb022083b83fb6180c18f8931e281658e626486e3e8bd78a707477e4c1b506e07c"
        + "f32d0a2579098b02e4eabb8128123b2369dead381574ca16df871b62211c40b7a51a9ef90014377b041e8ac809114003bd59e4d2e3d156d5"
        + "4fe876d52f91a340557be8de00eae4a70ce5c2ec4db4bba6e756bdffdd3369acec17b0350657232799afc8b056c8c3916b65811c5e146119"
        + "6e85cb75be07c002c2325577893ff4ec5bbfc92dd0ec3b25b7801ab78d6d3b2420c763efc366a5fc9c3828800ace3205aac9548aeca1d7c7"
        + "041afa321d16625a6701902c9b757a5431d477f79126b03136cc6fdbc70b8b46d9e66a4856e55a79026a4ceb52437eff2f8f76b40df980a5"
        + "8674cde3edda04eb17a9be042c18f4dfb7747f9dab2af7b4efc34d202e096b7c1741a254e5b6a035213d42f62c1c7c2661c2f50f6552daf9"
        + "d2c231f825130f69d8167fa20418f2c8001a96a60d1526ab63315c215e0a72ec49bafefd187908d98d0dbd86311170a73e9b640ccc3e10d7"
        + "d5cad3b60caec388f73001e16c728aff71eae2a11f9af36ecfcbd12fc1de8417ac07be6bcb44a1d88b9b0f56013988c3b1c52fcab4be31cd"
        + "d878280612a3a4e26f7de53258fd7eb6d01ee90024adffc2f4990fc59711aac5001d7b9582e5e7d2109873f600613096c32d9521ada121ff"
        + "299084157fbb977faf9eb3db29c9ed2a5ce2a465a730f32cd0aa3fe88a5cc091d49e2ce70ce454a9d60acd86015f191977079103dea03af6"
        + "78a8565edee356df21f05cbe8b75e387b3c50651b8a5c3efd8eeb6d2e523be77c21545292f69efdfafe67afbf470c4b2f3e0eb5bd6cc9876"
        + "39e4460c1fda85381987832fca007367a99144f8296b299e492fc2959266beabb5676e699bd3dddadf7e052fdb25701c1b5e51eef65324e6"
        + "6afce36c0316cc048644213eb7dc59d07965291fccd6fd4341823979932bcdf6b657c34d4edfd2827ae5290c3cb9536b851e20fe9833557e"
        + "13ecf0b0d3ffb3723f85c5c10aef7ed2",
        "7ec90c042c6e74b99b0e66dfa6337911b86a7fff1dd358f544dd9d441731167f08fbf1fae7f511ccd2051b00735aba002ab722d8386381cb"
        + "acf6243a69befd7ae6a2e77ff0c720cdc4494816ccf5c1803885164015b0a848e68b18cb4caadeff5f480a010412b2aa259814fc41d0efe2"
        + "4e40b48d248eb6fb8dba1cfe41a99b021a550a04ba8f65cb7251f4e795a51725c106ecd797a5980ac539b9aa4d79fe6af2f3f76368af8040"
        + "ed0c9e5611b4958be1eb5a888709e6b0d7e071564e29fea76366e52d02d1c000c4ac8e059377f5710c05372a578535f22261be02d642a0c9"
        + "df13a28074b55bd2682199c0d421e5ec53fb3ce8c8adedb328a87fc93d9599815c1ff900fe38d3990c4eff0b062407eaaa2f4fb14fb96976"
        + "90c79505b0a8a774ef55a1ffe59ca2c2a6b62d27e66a4263df65001f0ec50966dfdd55bc29de0655911e739a17af897532c7911c89f89468"
        + "0d01e980524755f403b63cc90cc844b2bcf3f0aa87ac36e9e53a742601b3d82b1a9e744964ee2d7ecddbb1da01c94910b868bf800d26f3fd"
        + "9342ede704a5c284636737b650f5b616f24766e38eca36c1136e05dbfef18391fb887a37d6e7f7d4c7fb7dc93063fcdfb6f589deec2941da"
        + "26e46695b7566419f654efc5d08d58b748925401c1bacb7fe5ff550fb60830495bb5d0e887d72e5aab6a6ee1223a66cec62bf3cd9e0885f9"
        + "68cb3e47086c010fa21de820d18b69def3f65777fa02c3f6407edac3cbb3d5501793084db0d70eba0ab378d5d951fb0cded7da564124bbe4"
        + "94ca0b560f5755d1e0e1e56e6184b5be580a249f94f74bc0e327888e9f7b5561c3dc028005687715646c6bd744904db366b4f0a3c0f1648a"
        + "697ed5af49e92ff6309e374f2cb6356a858085734991f84076f0ae02083be84d28421c9a44489406736e4cb8c10929108bc95fc67d869cf4"
        + "134f616f2e77118db31b2be1aa90b4723ca5d7177d161bba9cad9010af462ba29fe459d245d34559d9f2da13dbc65487f3e4f94e176d486f"
        + "097c13ea631da5c7445f7382175683f4cdc66a9770be0288b3cdcf726e5dd2f320936079459b80a5be60e2dba9c23101eba5315c224e42f2"
        + "1c5c1572f6721b2c1ad2fff38c25404e324ed72f4067b7fd0523138e5ca3bc78dc0fd66e75922283784d6b1758ebb16e44094f853f481d87"
        + "fcfeae7b77b5ff768c2302bfaaf475565f46b02a2b0928013d38f5f70ca81f3652af4a8a66d5e7c0df3b0874950551101b5ad7a8f61ed5ad"
        + "6cf6e47920758184d0cefa6588f7be584a0468260ff6f8f3a09c7f705346aba05ce96c28e176eda36bac307f376829d285360fa917e3fe2a"
        + "24b79767f5a96b20d6cd259568ff1ebf7555442cf19f06bef9e0659aeeb9491d34010718bb30cab8e822fe1588570983750e6249da627e55"
        + "5e76ffa8b15345466d47de08efe9e7d4",
        "f6fa8f9d2cac6ce14ca34867e2337f7c95db08e7016843b4eced5cbc325553acbf9f0960dfa1e2ed83f0579d63ed86b91ab6a6b8de5ebe39"
        + "f38ff7328989b13833f14961c01937bdf506c6dae4625e7ea308ea994e23e33c79cbd7cc48a14367a3149619fec94bd5a114174aeaa01866"
        + "a084db2d09a8486fa888614a2900af9801665991e1992863c8f30c602e78ef3cd0d51932cf0fec14f7ca07d2d0a82072fd41197e9305a6b0"
        + "e86be3da74bed3cd372da53c4c7f4448dab5d4406dba0ec3083919a79fbaeed949dbcfb04e670c535c3d9c0164bdb9412c0e636aba7dd9cd"
        + "ea6f7388e70bc76235f29adb5c4cdd8df0d48d8cb88153e208a198661ae2eac8284caf89aa9282239334be533b3a21bf16434be39aea3906"
        + "efe8c36ef890cdd980226daec340a4a3df7e9c09a694a8075b7c5ecc221db3a69a69a02f68818a54ceb2296f53c0843afe89365525bfe68a"
        + "b4628abccf222ebf25ac6f48a9a9938753bddb65e76ffbe7e967fd780ba935638e342bc1e8a11be94980740dc8087dfc8de4bf99a11101a0"
        + "7fd37975da5a26c0e81f994f9528cd89fd339fedb87834bf5f04456d22258698c9c4c83b2dc156be4f628daa57f55ec5e2220abed2916ebf"
        + "4ec75b9524f2c3c042d15d99cd0d7fa07b6e27ffa8dc8af07345c106f41e232f35162386e6ea89263333b094157ec6f2372b74af692573e4"
        + "e9a9d848f31602893a62ef1da787e238f3a5f67674364853209510634576698db6fad407592af95036f735234cfb6e877da4cec06c152daa"
        + "cb0396a8c50dfe5dfcd707ab0921c42f89dff0bb5fe2be78448f4f33754613c92b05d08d48b9d585dc049441c8098f9b7dede786c39a3373"
        + "424100056a0917510ef3c8a6890072d628207682a9a9f7bebf32679dd45b5b75b353fd00cbb0e358830f220a1f8fb214d372cf08cc3c4a13"
        + "8cf63166061c87be88c98f886062e39747cf8e7ab6c852833cc2acfb3fc069764e8f025264d8314dda3870e31e665459c10908f0513021a5"
        + "6c5b68b7822f8aa03007cd3e74719eefdc872681073340d47e432fd90c5ec2418809286cf592d89108a930f6957ef305b7fbffbdc266e96f"
        + "6fe4ac98b173ecc0bc60b42a953498dafba1ae122d4bd7360f25faaba4f3fcebe2969123257f0c3d9348af49361400bce8816f4a3814f200"
        + "a3f940439c7a54c2bc704f57da41e7f9c25ad33a54f4a084b17f550559357cbeedbd15c87f97c5abba5ac7b5b6f6deaf3a479c3a5302da25"
        + "653d7e6a54268d4951a477ea5017d55bd7d25d8844136c760404a8c8b8e5a121b81a928a60ed586997c55b96eaec991b2993591301fdb7f1"
        + "088e8dfa9ab6f6f53b4cbf9f4a5de3abe6051d35a0e1d855d36b4cf1f544edebb0e93524bebb8fbda2d762cf49c92f5438b5f3317128a454"
        + "48392905a65b1db8851c97bdd675cf2f",
        "85e04019332bf567662dbfffcfc656932a8d7f6fab9bc912de6008a12028da1f0227bce74d64291618fac30050f18b822cb2cb11b232e75c"
        + "4b3695f2b28707dea05fbcf6cd4181e9e150210ce24ef1bdb168c381fde4e7895c79b0d81e8bfd434d49500138be4341913cee1d92a79c3f"
        + "089766bebaeeadf41286becfb6eacb192660c2007565bde464241f7a8248dca9c3b3ad66281360860bd8dfa8356d1cf2107789beb3b2e9ce"
        + "0502aa8f0bc0351e166bf52aeb12ff82e3486911d34d75164e7b3aff5f43671b9cf6e0374981ac83334266ce8c9341b7d0d854c0cb3a6c88"
        + "47bc28294725ba37a66ad22b7ad61f1e0c5cbafa4437f107b6e7996242d2d8160a961288e1a5c06e13749e6772fc081ab1d139f7f9583745"
        + "cf19df58bec3f756c06eba3007211b2445c28829c95e317fbc8ec51138bc46e9c6e6fa14bae8584aad4ebc46468f508b7829435ff124183b"
        + "821dba9faff60ff4ea2c4e6d16e3926492544a8b009b4fc3aba68ced9ac96f7806a5b79ab2856e6e1aec3ca9be8386880e0804e955f1be56"
        + "e7e5363bb3a1f25df7debb8561fe033c167462333c034c28da6d0c7479aac56c3ce4e1ad51f0c80298f8f35a1626a49feed82b291d382fe3"
        + "0c4fb99abb3257783ec6d97b6e77a6a9cb658b5cd45230c72bd1408b60c03eb7b9068d78a33754f4f430c87dc8a71302b96d8c32ebd4e7be"
        + "be8b9d2d7979fb06e72253088b75cf7711ef8da4e083c8588d6b786f5a6317a6fa5cf7a05dda0033f28ebfb0f5b9c310a0eac28008b9767a"
        + "a3d9d2b079d34217021a718d9ac6336a2711fd60438050e3069908a83d7fedc4826d2bef4eeb8476488dcf2536c9d56628e74e41c2610aca"
        + "3d49a9cfbae3b9dfb65f8de692aeaf643ac7d5e69ea80509f22b017da4173f70dd1e16c315e0d7f950b1b8872b9f4fd5625aba826a017962"
        + "2ec01b9c15488aa9d716e74040055a2c93d29a22e32dbf9a058745b93453dc1ed699296e496cff6f1c9f4986dfe2ed07b87242d119de7eae"
        + "053e561a15ad6f8c66626c1c7154c24cea082b2a93eb293917dcb0f058d4f2ae9ea294fb52cf564c9883fe662ec40581763953c301d6692e"
        + "d3a0c108a1e7160ee4f2dfa6693ed285749046984c2b0edd4f7576565d393378a132234f3d321c5dc3f5e1944b269301c79f022f3c997e7e"
        + "5e4f95043ffafbbd76f7ad0e296693f43d1fce6fc61e45bed3b5ab34f72bf9b71b0434c04e72b5675592a33db5229301cfd2a87f60aeb767"
        + "1814386b30bcc33d38a0c07dfd1606f2c363519b589dd3905479f8e61cb8d64797fd61a9ea7759f42d57539d569a58cfe84e63ad462e1b78"
        + "6580f87ef381791491da55f440a230f3d1988f35b6e318d23ffa50bc3d40f021c3c0bdae4958c24c518f36b284b1d3700fedce83878ddada"
        + "f2a279c794e01be890716f4b954b8aa3",
        "e216300dbbddfffca7ebdabd356480957789f8b7e6c1121b0e241600052ce8b511a9cfb0e5952f11ece7990a9386d1742a42931c76e38111"
        + "b12def3a37ddddfcde9adeb10a0cc32cbe19702984a00940bb243a0fb4d137cfb44e79f0049eedfd0b15a15d480d31688bbbde5a669ded42"
        + "c7ece8313f8f95e772df191b7580330d940742515c7dcdfaabbe6d63aa402164b301d40a02e7d1ca53571dae7a3182a212a8ddecfdaa335d"
        + "176f43e871fb46d438129022ce949ad4b84769ad965bd86282f3d05566fb976715b80b4e1d5b47a04cfde06fc28ec4b857e8726e647a78fc"
        + "99865d44608bd5936c200e0339dc5ff65d0b00a3ae63aff27e8bd63270108c0cbbd350492998df04980cf42a9b6df4919e7edd5306918548"
        + "58cb7e073b74ef2e522fffb1d24708cc1c7e27cda4eb215b3cf1d2e219b47a38424f7618358560399d17dee727eb35e6c9aff67b36baf5b8"
        + "09c467cdc18910b1e11dbf7b06cd1af87170c6082d5e3354d4de495a64c6d006bcc0c62c3dd00db3708f8f3477d51b42264f620f24b8d2bf"
        + "15c1b79e46a52564f8d7e54e3e3781607895cda5859c15a5e6459788c37bc75fdb07ba0c0676a3ab7f229b1e31842e7b24259fd7f8bef472"
        + "835ffcb86df4c1f296f5b195fd0af0fcb0fe134ce2506d3d4f9b12eaf215f225a223736f9fb4c42825d0497934c713f8c4618187ea7a6e98"
        + "7cd16efc1436876cf1544107bedeee1456e9af27a04aa4413cf7c89992ecbae6dd67016d151682eba842eedffdba60b4f1907b7520e3030f"
        + "24d8c29ee139673befa63fb871873054b6f2cf3b9f326442cb15a4ccb01a4504f1e47d8d844a1be5bae7dfdc42cbda70cd7dae0a57e85b7a"
        + "d53f5af620cf4d8ccea4d42879d130a43486ebfb33d3cddc77853b5337effcb5c5068778e580b3e64e68b8f4c5c8b37e0d809ea2398feb7c"
        + "132a4f9443b7950e2fee7d1c223613bddd06caa237df932bc4248289acf3ebc35715f6b7ef3478ddf267616fc148cbe49052815e5e410fab"
        + "b48a24652eda7fa4e87b40e4e98ea0845889e9e1efd390fcdd07d35bdb48569438d7e5b257720101730edebc5b64311394917e4f503c2fba"
        + "646f12827523d24ae0779695f9c17a8f7a5b2121d187b89629263a4dba510cdf81f47c9fad1163edea7b59651a00726e1140309200da6d77"
        + "4a0cdd61ad1f4603605bdfb09eedc36422ebe6a8cee7d28aa0e736a05564a6b910853209c7eb8f372de705ca8951570fdf09822bbd691a6c"
        + "aa12e4f287451c0fe0f6a27a3ada48194cf1764f0d771c2b67cdb156350d83845938fa0f42399ef336997b070e84093d4aa93e618360d87b"
        + "1fa98b0c1149382ce97625a50614d1b70e25244b0c768347589e8d820d2059d1a466bb1ef8da0a8204f19130ba6e4ec0992651641ee7230d"
        + "50b2ad80eaee68018db2a283ea8bf59e"
    };

    /**
     * The eight S-boxes as 32-bit words: S[0] to S[3] feed the round function f directly, S[4] to
     * S[7] the key schedule through s with a 1-based box number.
     */
    private static final int[][] S = new int[8][256];

    static
    {
        // Each box's text is cut into 256 pieces of eight hex digits. Words with the top bit set
        // exceed int's range, so each is parsed as a long and narrowed by the cast, which keeps
        // the low 32 bits; a word whose first digit is 8 or higher thus becomes a negative int
        // with the same bits.
        for (int b = 0; b < 8; b++)
            for (int i = 0; i < 256; i++)
                S[b][i] = (int) Long.parseLong(S_HEX[b].substring(8 * i, 8 * i + 8), 16);
    }

    /**
     * Only static members; the private constructor blocks instances.
     */
    private CipherCore()
    {
    }

    /**
     * Joins the byte values b[off] to b[off + 3], each 0 to 255, into one big-endian word; for
     * example 0x12, 0x34, 0x56, 0x78 gives 0x12345678.
     */
    private static int word(int[] b, int off)
    {
        return b[off] << 24 | b[off + 1] << 16 | b[off + 2] << 8 | b[off + 3];
    }

    /**
     * Inverse of word: stores the four bytes of w big-endian as values 0 to 255; the unsigned
     * shift keeps b[off] non-negative without a mask.
     */
    private static void split(int[] b, int off, int w)
    {
        b[off] = w >>> 24;
        b[off + 1] = (w >>> 16) & 0xff;
        b[off + 2] = (w >>> 8) & 0xff;
        b[off + 3] = w & 0xff;
    }

    /**
     * Boxes are numbered 1 to 8 here, so s(5, i) reads S[4][i]; the key schedule uses only boxes 5
     * to 8.
     */
    private static int s(int box, int index)
    {
        return S[box - 1][index];
    }

    /**
     * Derives the 16 z bytes from the 16 x bytes. The lines must run in this order: each later
     * line reads z bytes written above it, such as z[0] to z[3] in the second line, so reordering
     * them changes every subkey.
     */
    private static void zFromX(int[] z, int[] x)
    {
        split(z, 0, word(x, 0) ^ s(5, x[13]) ^ s(6, x[15]) ^ s(7, x[12]) ^ s(8, x[14]) ^ s(7, x[8]));
        split(z, 4, word(x, 8) ^ s(5, z[0]) ^ s(6, z[2]) ^ s(7, z[1]) ^ s(8, z[3]) ^ s(8, x[10]));
        split(z, 8, word(x, 12) ^ s(5, z[7]) ^ s(6, z[6]) ^ s(7, z[5]) ^ s(8, z[4]) ^ s(5, x[9]));
        split(z, 12, word(x, 4) ^ s(5, z[10]) ^ s(6, z[9]) ^ s(7, z[11]) ^ s(8, z[8]) ^ s(6, x[11]));
    }

    /**
     * Mirror step of zFromX that rebuilds x from z; each line after the first likewise reads x
     * bytes just written above it.
     */
    private static void xFromZ(int[] x, int[] z)
    {
        split(x, 0, word(z, 8) ^ s(5, z[5]) ^ s(6, z[7]) ^ s(7, z[4]) ^ s(8, z[6]) ^ s(7, z[0]));
        split(x, 4, word(z, 0) ^ s(5, x[0]) ^ s(6, x[2]) ^ s(7, x[1]) ^ s(8, x[3]) ^ s(8, z[2]));
        split(x, 8, word(z, 4) ^ s(5, x[7]) ^ s(6, x[6]) ^ s(7, x[5]) ^ s(8, x[4]) ^ s(5, z[1]));
        split(x, 12, word(z, 12) ^ s(5, x[10]) ^ s(6, x[9]) ^ s(7, x[11]) ^ s(8, x[8]) ^ s(6, z[3]));
    }

    /**
     * CAST-128 key schedule for a 5 to 16-byte key: fills the 16 masking subkeys and 16 rotation
     * subkeys and returns the round count (12 for keys of 80 bits or less, else 16).
     */
    static int expandKey(byte[] key, int[] km, byte[] kr)
    {
        // Keys outside 40 to 128 bits are rejected before any subkey is computed.
        if (key.length < 5 || key.length > 16)
            throw new WrapperException(101, "Invalid CAST5 key length: " + key.length + " bytes.");
        // k gathers all 32 subkey words before they are split into km and kr.
        int[] x = new int[16], z = new int[16], k = new int[32];
        // Shorter keys are zero-padded: x starts as 16 zeros and only the first key.length entries
        // are set, so a 5-byte key leaves x[5] to x[15] at 0.
        for (int i = 0; i < key.length; i++)
            x[i] = key[i] & 0xff;
        // Two passes of 16 words: the pass with i = 0 yields k[0] to k[15], the one with i = 16
        // yields k[16] to k[31]. x carries over, so the second pass continues from the state the
        // first one left.
        for (int i = 0; i < 32; i += 16)
        {
            // zFromX, four subkeys, xFromZ, four subkeys, then the same again: each group of four
            // reads the byte state just produced, so this call order fixes which words come out.
            zFromX(z, x);
            k[i] = s(5, z[8]) ^ s(6, z[9]) ^ s(7, z[7]) ^ s(8, z[6]) ^ s(5, z[2]);
            k[i + 1] = s(5, z[10]) ^ s(6, z[11]) ^ s(7, z[5]) ^ s(8, z[4]) ^ s(6, z[6]);
            k[i + 2] = s(5, z[12]) ^ s(6, z[13]) ^ s(7, z[3]) ^ s(8, z[2]) ^ s(7, z[9]);
            k[i + 3] = s(5, z[14]) ^ s(6, z[15]) ^ s(7, z[1]) ^ s(8, z[0]) ^ s(8, z[12]);
            xFromZ(x, z);
            k[i + 4] = s(5, x[3]) ^ s(6, x[2]) ^ s(7, x[12]) ^ s(8, x[13]) ^ s(5, x[8]);
            k[i + 5] = s(5, x[1]) ^ s(6, x[0]) ^ s(7, x[14]) ^ s(8, x[15]) ^ s(6, x[13]);
            k[i + 6] = s(5, x[7]) ^ s(6, x[6]) ^ s(7, x[8]) ^ s(8, x[9]) ^ s(7, x[3]);
            k[i + 7] = s(5, x[5]) ^ s(6, x[4]) ^ s(7, x[10]) ^ s(8, x[11]) ^ s(8, x[7]);
            zFromX(z, x);
            k[i + 8] = s(5, z[3]) ^ s(6, z[2]) ^ s(7, z[12]) ^ s(8, z[13]) ^ s(5, z[9]);
            k[i + 9] = s(5, z[1]) ^ s(6, z[0]) ^ s(7, z[14]) ^ s(8, z[15]) ^ s(6, z[12]);
            k[i + 10] = s(5, z[7]) ^ s(6, z[6]) ^ s(7, z[8]) ^ s(8, z[9]) ^ s(7, z[2]);
            k[i + 11] = s(5, z[5]) ^ s(6, z[4]) ^ s(7, z[10]) ^ s(8, z[11]) ^ s(8, z[6]);
            xFromZ(x, z);
            k[i + 12] = s(5, x[8]) ^ s(6, x[9]) ^ s(7, x[7]) ^ s(8, x[6]) ^ s(5, x[3]);
            k[i + 13] = s(5, x[10]) ^ s(6, x[11]) ^ s(7, x[5]) ^ s(8, x[4]) ^ s(6, x[7]);
            k[i + 14] = s(5, x[12]) ^ s(6, x[13]) ^ s(7, x[3]) ^ s(8, x[2]) ^ s(7, x[8]);
            k[i + 15] = s(5, x[14]) ^ s(6, x[15]) ^ s(7, x[1]) ^ s(8, x[0]) ^ s(8, x[13]);
        }
        // The first 16 words become the masking subkeys. Of the last 16, only the low five bits
        // are kept as a rotation amount from 0 to 31; for example a word ending in hex 3f keeps
        // 31.
        for (int i = 0; i < 16; i++)
        {
            km[i] = k[i];
            kr[i] = (byte) (k[16 + i] & 0x1f);
        }
        // A 10-byte key returns 12 and an 11-byte key 16; callers pass this count on with km and
        // kr.
        return key.length <= 10 ? 12 : 16;
    }

    /** CAST-128 round function of type 1, 2 or 3 (round number mod 3). */
    private static int f(int d, int km, int kr, int type)
    {
        // Types 0, 1 and 2 combine the masking subkey with d by addition, XOR and subtraction. Int
        // arithmetic wraps modulo 2^32 as the cipher needs, and kr from expandKey lies in 0 to 31.
        int i = Integer.rotateLeft(type == 0 ? km + d : type == 1 ? km ^ d : km - d, kr);
        // The four bytes of the rotated word, most significant first, index boxes S1 to S4; the
        // unsigned shift keeps the top-byte index within 0 to 255.
        int a = S[0][i >>> 24], b = S[1][(i >>> 16) & 0xff], c = S[2][(i >>> 8) & 0xff], e = S[3][i & 0xff];
        // Combines the four box outputs with the mix of operations for that type, again wrapping
        // modulo 2^32.
        return type == 0 ? ((a ^ b) - c) + e : type == 1 ? ((a - b) + c) ^ e : ((a + b) ^ c) - e;
    }

    /**
     * Splits an 8-byte block into two big-endian words: bytes 0 to 3 form the left half, bytes 4
     * to 7 the right.
     */
    private static int[] halves(byte[] block)
    {
        // Each byte shifts in from the right, so after four bytes the first one sits in the top
        // position.
        int[] h = new int[2];
        for (int i = 0; i < 8; i++)
            h[i / 4] = h[i / 4] << 8 | (block[i] & 0xff);
        return h;
    }

    /**
     * Writes two words back big-endian, left into bytes 0 to 3 and right into 4 to 7; each cast
     * keeps only the low byte of the shifted word.
     */
    private static void store(byte[] block, int left, int right)
    {
        for (int i = 0; i < 4; i++)
        {
            block[i] = (byte) (left >>> (24 - 8 * i));
            block[4 + i] = (byte) (right >>> (24 - 8 * i));
        }
    }

    /** CAST-128-encrypts the 8-byte block in place. */
    static void encryptBlock(byte[] block, int[] km, byte[] kr, int rounds)
    {
        int[] h = halves(block);
        int l = h[0], r = h[1];
        // One Feistel round per subkey pair: the new right half is the old left XOR f of the old
        // right with round type i % 3, so rounds 0, 3, 6 and 9 use type 0. With 12 rounds only
        // km[0..11] and kr[0..11] are read.
        for (int i = 0; i < rounds; i++)
        {
            int t = r;
            r = l ^ f(r, km[i], kr[i], i % 3);
            l = t;
        }
        // Storing the halves swapped undoes the exchange made by the last round.
        store(block, r, l);
    }

    /** CAST-128-decrypts the 8-byte block in place. */
    static void decryptBlock(byte[] block, int[] km, byte[] kr, int rounds)
    {
        int[] h = halves(block);
        int l = h[0], r = h[1];
        // The same rounds run with the subkeys from last to first. Each round only XORs f of the
        // other half into a half, so replaying them in reverse order restores the input, and f
        // never needs an inverse.
        for (int i = rounds - 1; i >= 0; i--)
        {
            int t = r;
            r = l ^ f(r, km[i], kr[i], i % 3);
            l = t;
        }
        // Swapped for the same reason as in encryptBlock.
        store(block, r, l);
    }

    /** IDEA encryption key schedule: 52 16-bit subkeys from a 16-byte key. */
    static int[] expandKey(byte[] key)
    {
        // IDEA takes only 128-bit keys.
        if (key.length != 16)
            throw new WrapperException(101, "Invalid IDEA key length: " + key.length + " bytes.");
        int[] k = new int[52];
        // The key as an unsigned 128-bit number; signum 1 keeps a leading byte of 0x80 or more
        // from making it negative.
        java.math.BigInteger bits = new java.math.BigInteger(1, key);
        for (int i = 0; i < 52; i++)
        {
            // After every eight subkeys the 128-bit key is rotated left by 25 bits: the top 25
            // bits return at the bottom, and the mask drops anything above bit 127. Subkeys 8 to
            // 15 come from the key rotated once, 48 to 51 from it rotated six times.
            if (i > 0 && i % 8 == 0)
                bits = bits.shiftLeft(25).or(bits.shiftRight(103)).and(java.math.BigInteger.ONE.shiftLeft(128).subtract(java.math.BigInteger.ONE));
            // Slot i % 8 takes a 16-bit slice counted from the most significant end: slot 0 takes
            // bits 127 to 112, which in the first group are key bytes 0 and 1, and slot 7 takes
            // key bytes 14 and 15.
            k[i] = bits.shiftRight(112 - 16 * (i % 8)).intValue() & 0xffff;
        }
        // 52 subkeys: six for each of the eight rounds plus four for the output step.
        return k;
    }

    /** Multiplication modulo 65537, where 0 stands for 65536. */
    private static int mul(int a, int b)
    {
        // Both operands are widened to 65536 where needed and multiplied as a long, since 65536 ×
        // 65536 overflows an int. The remainder is never 0, because 65537 is prime and neither
        // factor is a multiple of it; for example mul(0, 0) is 65536 × 65536 mod 65537 = 1.
        long p = (long) (a == 0 ? 0x10000 : a) * (b == 0 ? 0x10000 : b) % 0x10001;
        // A remainder of 65536 masks to 0, which again stands for 65536; every other remainder is
        // below 65536 and passes unchanged.
        return (int) p & 0xffff;
    }

    /** Runs IDEA on the 8-byte block in place with the given subkeys. */
    static void processBlock(byte[] block, int[] k)
    {
        int[] x = new int[4];
        // Four 16-bit words read big-endian: bytes 0 and 1 form x[0], bytes 6 and 7 form x[3].
        for (int i = 0; i < 4; i++)
            x[i] = (block[2 * i] & 0xff) << 8 | (block[2 * i + 1] & 0xff);
        int x1 = x[0], x2 = x[1], x3 = x[2], x4 = x[3];
        // Eight rounds, r stepping by six through subkeys 0 to 47.
        for (int r = 0; r < 48; r += 6)
        {
            // Key mixing: words 1 and 4 are multiplied modulo 65537, words 2 and 3 added modulo
            // 65536.
            x1 = mul(x1, k[r]);
            x2 = (x2 + k[r + 1]) & 0xffff;
            x3 = (x3 + k[r + 2]) & 0xffff;
            x4 = mul(x4, k[r + 3]);
            // Multiply-add step: t2 and then t1 depend on all four words, and t1 + t2 forms the
            // second output.
            int t2 = mul(x1 ^ x3, k[r + 4]);
            int t1 = mul((t2 + (x2 ^ x4)) & 0xffff, k[r + 5]);
            t2 = (t1 + t2) & 0xffff;
            // XORs the two outputs into the outer words.
            x1 ^= t1;
            x4 ^= t2;
            // Must run before x2 is reassigned below, since it needs the old x2; with the next two
            // lines it leaves the middle words swapped, x2 taking old x3 ^ t1 and x3 old x2 ^ t2.
            t2 ^= x2;
            x2 = x3 ^ t1;
            x3 = t2;
        }
        // The output step uses subkeys 48 to 51 and takes x3 before x2, undoing the swap of the
        // last round.
        int[] y = { mul(x1, k[48]), (x3 + k[49]) & 0xffff, (x2 + k[50]) & 0xffff, mul(x4, k[51]) };
        // Writes the four words back big-endian over the input block.
        for (int i = 0; i < 4; i++)
        {
            block[2 * i] = (byte) (y[i] >>> 8);
            block[2 * i + 1] = (byte) y[i];
        }
    }
}
